package app.qualevik;

import kotlin.coroutines.Continuation;
import app.server.SendRequestCoroutine;

import com.qualevik.trustsdk.activities.DaonStartActivity;

import core.MotionControlMethod;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import polynomial.GfPolynomial;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlin.Unit;
import app.runtime.ArgChecks;

import org.json.JSONObject;

/**
 * Launches a request carrying the given payload on behalf of the activity.
 */
public final class NfcPayloadCoroutine extends SuspendLambda
        implements Function2<Object, Object, Object> {

    public final DaonStartActivity activity;
    public final JSONObject payload;
    public final String text;

    public NfcPayloadCoroutine(
            DaonStartActivity activity,
            final JSONObject payload,
            final String text,
            final Continuation completion
    ) {
        // Arity 2 matches invoke's scope and continuation arguments.
        super(2, completion);
        this.activity = activity;
        this.payload = payload;
        this.text = text;
    }

    @Override
    public final Continuation create(
            final Object value,
            final Continuation completion
    ) {
        return new NfcPayloadCoroutine(activity, payload, text, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each invoke runs a fresh copy built by create. It returns the unit result, not the
        // body's value.
        NfcPayloadCoroutine coroutine = (NfcPayloadCoroutine) create((CoroutineScope) obj,
                (Continuation) obj2);
        Unit unitResult = Unit.INSTANCE;
        coroutine.invokeSuspend(unitResult);
        return unitResult;
    }

    @Override
    public final Object invokeSuspend(final Object value) {
        // Rethrows if the resumed value carries a failure.
        ArgChecks.throwOnFailure(value);
        DaonStartActivity activity1 = activity;
        MotionControlMethod spec = new MotionControlMethod(activity1);
        GfPolynomial polynomial = new GfPolynomial(activity1, 12, text);
        JSONObject jsonObject = payload;
        ArgChecks.checkNotNullParameter(jsonObject, "payload");
        spec.dateOfExpiry = polynomial;
        // The request is launched on the main dispatcher and not awaited; this body returns at
        // once.
        ArgChecks.launch(ArgChecks.coroutineScope(Dispatchers.getMain()), 0,
                (s, c) -> SendRequestCoroutine.INSTANCE.send(spec, jsonObject, (Continuation) c), 3);
        return Unit.INSTANCE;
    }

}
