package unnamed;

import java.util.List;

/** A sticker pack for the editor: its icon, its pictures and their size on the picture. */
public interface EditItem {

    int getIconResId();

    List<Integer> getResIds();

    int getEditWidth();

    int getEditHeight();
}
