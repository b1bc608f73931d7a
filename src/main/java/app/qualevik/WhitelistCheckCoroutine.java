/*
 * Wraps a single request to the given url as a two-argument suspend function that, when invoked,
 * hands the payload to SendRequestCoroutine.send inside a new coroutine on the main dispatcher.
 * The launched coroutine runs on its own: this one returns Unit without waiting for the send, and
 * the WhitelistCallback built from the activity and url is attached to the request for the
 * outcome.
 */
package app.qualevik;

import kotlin.coroutines.Continuation;
import app.server.SendRequestCoroutine;
import app.server.WhitelistCallback;
import app.server.WhitelistRequest;

import com.qualevik.trustsdk.activities.DaonStartActivity;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlin.Unit;
import app.runtime.ArgChecks;

import org.json.JSONObject;

/**
 * Launches a request carrying the given payload on behalf of the activity.
 */
public final class WhitelistCheckCoroutine extends SuspendLambda
        implements Function2<Object, Object, Object> {

    public final DaonStartActivity activity;
    public final JSONObject payload;
    public final String url;

    public WhitelistCheckCoroutine(
            DaonStartActivity activity,
            final JSONObject payload,
            final String url,
            final Continuation completion
    ) {
        super(2, completion);
        this.activity = activity;
        this.payload = payload;
        this.url = url;
    }

    @Override
    public final Continuation create(
            final Object value,
            final Continuation completion
    ) {
        // Each start gets a fresh instance bound to the new continuation; the value argument is
        // ignored because all state comes from the constructor.
        return new WhitelistCheckCoroutine(activity, payload, url, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        WhitelistCheckCoroutine coroutine = (WhitelistCheckCoroutine) create((CoroutineScope) obj,
                (Continuation) obj2);
        Unit unitResult = Unit.INSTANCE;
        // The return value of invokeSuspend is discarded and Unit is returned directly, since the
        // body never suspends.
        coroutine.invokeSuspend(unitResult);
        return unitResult;
    }

    @Override
    public final Object invokeSuspend(final Object value) {
        // A failure result passed in is rethrown here before any request is built.
        ArgChecks.throwOnFailure(value);
        WhitelistRequest request = new WhitelistRequest(activity);
        WhitelistCallback callback = new WhitelistCallback(activity, url);
        ArgChecks.checkNotNullParameter(payload, "payload");
        // The callback is set before launch so it is already in place when send receives the
        // request.
        request.callback = callback;
        ArgChecks.launch(ArgChecks.coroutineScope(Dispatchers.getMain()), 0,
                (s, c) -> SendRequestCoroutine.INSTANCE.send(request, payload, (Continuation) c), 3);
        return Unit.INSTANCE;
    }

}
