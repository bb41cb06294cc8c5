package unnamed;

/** ViewFunction under the name that CommonDialog's callers use. */
public interface DialogClickListener extends ViewFunction {
}
