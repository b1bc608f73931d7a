package app.coroutines;

public interface IndexedContextElement extends ContextElement {
    // initialised through a static method, not as a compile-time constant
    int ZERO = initZero();

    public static int initZero() {
        return 0;
    }
}
