package unnamed;

/** A collage template package: ready when it has its icon. */
public class TemplateResourceItem extends PackItem {

    private int iconResId;

    public TemplateResourceItem(String packPath) {
        super(packPath);
        loadResources();
    }

    @Override
    protected void loadResources() {
        super.loadResources();
        if (getResources() != null) {
            iconResId = getResources().getIdentifier("icon", "drawable", getPackageName());
        }
    }

    @Override
    public boolean isReady() {
        return super.isReady() && iconResId != 0;
    }

    public int getIconResId() {
        return iconResId;
    }
}
