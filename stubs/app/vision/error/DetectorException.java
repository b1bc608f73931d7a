// Stand-in (stubs/): ML Kit's MlKitException (a checked exception with an error code) under the name the app uses.
package app.vision.error;

public class DetectorException extends Exception {
    /** 3 = invalid argument, 13 = internal, 14 = unavailable (MlKitException codes). */
    public final int code;

    public DetectorException(String message, int code) {
        super(message);
        this.code = code;
    }
}
