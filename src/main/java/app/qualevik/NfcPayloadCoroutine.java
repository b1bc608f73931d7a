package app.qualevik;

import app.coroutines.Continuation;
import app.server.SendRequestCoroutine;

import com.qualevik.trustsdk.activities.DaonStartActivity;

import bac.BacKeySpec;
import coroutines.SuspendLambda;
import functions.Function2;
import polynomial.GfPolynomial;
import concurrent.CoroutineScope;
import concurrent.CoroutineDispatchers;
import units.UnitResult;
import app.runtime.ArgChecks;

import org.json.JSONObject;

/**
 * Launches a request carrying the given payload on behalf of the activity.
 */
public final class NfcPayloadCoroutine extends SuspendLambda
        implements Function2 {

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
        UnitResult unitResult = UnitResult.INSTANCE;
        coroutine.invokeSuspend(unitResult);
        return unitResult;
    }

    @Override
    public final Object invokeSuspend(final Object value) {
        // Rethrows if the resumed value carries a failure.
        ArgChecks.throwOnFailure(value);
        DaonStartActivity activity1 = activity;
        BacKeySpec spec = new BacKeySpec(activity1);
        GfPolynomial polynomial = new GfPolynomial(activity1, 12, text);
        JSONObject jsonObject = payload;
        ArgChecks.checkNotNullParameter(jsonObject, "payload");
        spec.dateOfExpiry = polynomial;
        // The request is launched on the main dispatcher and not awaited; this body returns at
        // once.
        ArgChecks.launch(ArgChecks.coroutineScope(CoroutineDispatchers.MAIN), 0,
                new SendRequestCoroutine(spec, jsonObject, null), 3);
        return UnitResult.INSTANCE;
    }

}
