/*
 * Looks up once, at class initialisation, the public Throwable method named addSuppressed that
 * takes exactly one Throwable parameter. It publishes that method in addSuppressedMethod for
 * reflective calls, and the field stays null when no such method exists.
 */
package app.throwable;

import java.lang.reflect.Method;

import app.runtime.ArgChecks;

public abstract class ThrowableMethods {

    public static final Method addSuppressedMethod;

    static {
        Method[] throwableMethods = Throwable.class.getMethods();
        ArgChecks.checkNotNullExpressionValue(throwableMethods, "throwableMethods");
        Method found = null;
        for (Method method : throwableMethods) {
            if (ArgChecks.areEqual(method.getName(), "addSuppressed")) {
                Class[] parameterTypes = method.getParameterTypes();
                ArgChecks.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
                // An overload without exactly one parameter compares as null here and is skipped.
                Object parameterType = parameterTypes.length == 1 ? parameterTypes[0] : null;
                if (ArgChecks.areEqual(parameterType, Throwable.class)) {
                    found = method;
                    break;
                }
            }
        }
        addSuppressedMethod = found;
        // getSuppressed is searched for, but the result is not kept
        int i = 0;
        for (; i < throwableMethods.length && !ArgChecks.areEqual(throwableMethods[i].getName(), "getSuppressed"); i++) {}
    }
}
