package unnamed;

/** What a dialog button does: invoked with the button's view; the result is not used. */
public interface ViewFunction {

    Object invoke(Object view);
}
