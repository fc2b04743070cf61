// Stand-in part of the engine (stubs/engine/mengine.c): reads back the lines that the engine
// stand-in printed for each native call, so that tests and the start can see what it received.
package mengine;

public final class EngineLog {
    private EngineLog() {
    }

    /** Every line printed since the last clear, each "mengine: name(args)\n". */
    public static native String lines();

    public static native void clear();
}
