/*
 * Wraps one object in value, and each interface method casts it to the type it needs. These are a
 * GaloisField for Reed-Solomon correction, a ByteBuffer for big-endian reads, menu presenter
 * state, a swipe-dismiss behaviour, an activity holder that receives barcode results, or an event
 * database cleaned in a transaction. The constructor used therefore decides which methods work: a
 * method called on a value of another type fails with ClassCastException. correctErrors computes
 * syndromes, runs the extended Euclidean algorithm for the locator and evaluator, finds their
 * roots and XORs magnitudes into the caller's array.
 */
package app.vision;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import app.callback.ActivityHolder;
import app.common.DeferredAction;
import app.common.DispatchRunnable;
import app.eventstore.EventDatabase;
import app.galois.GaloisField;
import app.gate.Latch;
import app.menu.MenuPresenterState;
import app.passport.ScanUtils;
import app.polynomial.GfPolynomial;
import app.registry.RegistryDefaults;
import app.viewcompat.InsetsBuilderApi30;
import app.viewcompat.InsetsBuilderBase;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.time.Clock;
import com.google.android.material.behavior.SwipeDirections;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.reedsolomon.ReedSolomonException;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ObjectWrapper implements MenuPresenter.Callback, AccessibilityViewCommand,
        SynchronizationGuard.CriticalSection<Object>, BarcodeCallback {
    /**
     * Set once by whichever constructor ran and never replaced. Its runtime type must match the
     * cast in the method being called.
     */
    public final Object value;

    public ObjectWrapper(Object obj) {
        this.value = obj;
    }

    /**
     * Candidate points are ignored; only full results are acted on.
     */
    @Override
    public final void possibleResultPoints(List<ResultPoint> resultPoints) {
    }

    /** Reed-Solomon error correction of {@code received} in place, using {@code twoS} check symbols. */
    public final void correctErrors(int[] received, int twoS)
            throws ReedSolomonException {
        int[] coefficients = received;
        GaloisField field = (GaloisField) this.value;
        // An empty word is rejected before any polynomial is built.
        if (received.length == 0) {
            throw new IllegalArgumentException();
        }
        int length = received.length;
        // Coefficients are held highest degree first, so leading zeros are stripped to make index
        // 0 the leading term. For example, {0,0,5,7} becomes {5,7}, and an all-zero word becomes
        // {0}.
        if (length > 1 && received[0] == 0) {
            int firstNonZero = 1;
            while (firstNonZero < length && received[firstNonZero] == 0) {
                firstNonZero++;
            }
            if (firstNonZero == length) {
                coefficients = new int[]{0};
            } else {
                int newLength = length - firstNonZero;
                coefficients = new int[newLength];
                System.arraycopy(received, firstNonZero, coefficients, 0, newLength);
            }
        }
        // Syndrome i evaluates the word at expTable[generatorBase + i] and is stored at index
        // twoS-1-i, so syndrome 0 becomes the constant term. With twoS = 4, syndrome 0 lands at
        // index 3.
        int[] syndromes = new int[twoS];
        boolean noError = true;
        for (int i = 0; i < twoS; i++) {
            int point = field.expTable[field.generatorBase + i];
            int evaluation;
            // Evaluation shortcuts: at 0 only the constant term (the last element) survives. At 1
            // every power is 1, so the value is the XOR of all coefficients. Otherwise Horner's
            // rule multiplies by the point and adds the next coefficient.
            if (point == 0) {
                evaluation = coefficients[(coefficients.length - 1) - 0];
            } else if (point == 1) {
                evaluation = 0;
                for (int coefficient : coefficients) {
                    evaluation ^= coefficient;
                }
            } else {
                evaluation = coefficients[0];
                int coefficientCount = coefficients.length;
                for (int j = 1; j < coefficientCount; j++) {
                    evaluation = field.multiply(point, evaluation) ^ coefficients[j];
                }
            }
            syndromes[(twoS - 1) - i] = evaluation;
            if (evaluation != 0) {
                noError = false;
            }
        }
        // All syndromes zero means the word needs no correction, so received is left untouched.
        if (noError) {
            return;
        }
        GfPolynomial r = new GfPolynomial(field, syndromes);
        if (twoS < 0) {
            throw new IllegalArgumentException();
        }
        // Builds x^twoS as a leading 1 followed by twoS zeros. The division sequence starts from
        // it and the syndrome polynomial, swapped if needed so rLast has the higher degree.
        int[] monomialCoefficients = new int[twoS + 1];
        monomialCoefficients[0] = 1;
        GfPolynomial rLast = new GfPolynomial(field, monomialCoefficients);
        if (rLast.degree() < r.degree()) {
            GfPolynomial temp = rLast;
            rLast = r;
            r = temp;
        }
        // t follows the coefficient of the syndrome polynomial through the recurrence, starting
        // from zero and one. When the loop ends, t is the unnormalised error locator and r the
        // unnormalised evaluator.
        GfPolynomial tLast = field.zero;
        GfPolynomial t = field.one;
        GfPolynomial remainder;
        // Extended Euclidean algorithm until the remainder degree drops below twoS / 2
        for (; r.degree() >= twoS / 2; r = remainder) {
            // A zero remainder before the degree falls below twoS / 2 leaves nothing to divide by,
            // so the word cannot be corrected.
            if (r.isZero()) {
                throw new ReedSolomonException("r_{i-1} was zero");
            }
            GfPolynomial zero = field.zero;
            // Inverting r's leading coefficient once turns each quotient step into a single
            // multiplication.
            int dltInverse = field.inverse(r.getCoefficient(r.degree()));
            GfPolynomial quotient = zero;
            GfPolynomial term;
            // Long division of rLast by r. Each pass adds scale·x^degreeDiff to the quotient and
            // takes scale·x^degreeDiff·r from rLast, cancelling its leading term; addOrSubtract
            // serves for both.
            for (; rLast.degree() >= r.degree() && !rLast.isZero(); rLast = rLast.addOrSubtract(term)) {
                int degreeDiff = rLast.degree() - r.degree();
                int scale = field.multiply(rLast.getCoefficient(rLast.degree()), dltInverse);
                if (degreeDiff < 0) {
                    throw new IllegalArgumentException();
                }
                GfPolynomial monomial;
                if (scale == 0) {
                    monomial = zero;
                } else {
                    // Only the first slot is set, so the array is scale followed by degreeDiff
                    // zeros, the monomial scale·x^degreeDiff.
                    int[] monomialTerms = new int[degreeDiff + 1];
                    monomialTerms[0] = scale;
                    monomial = new GfPolynomial(field, monomialTerms);
                }
                quotient = quotient.addOrSubtract(monomial);
                if (degreeDiff < 0) {
                    throw new IllegalArgumentException();
                }
                if (scale == 0) {
                    term = r.field.zero;
                } else {
                    int rLength = r.coefficients.length;
                    // Filling only the first rLength slots leaves degreeDiff trailing zeros, which
                    // multiplies scale·r by x^degreeDiff. For example, r = {3,1}, scale 2 and
                    // degreeDiff 2 give {2·3, 2·1, 0, 0} as field products.
                    int[] product = new int[degreeDiff + rLength];
                    for (int k = 0; k < rLength; k++) {
                        product[k] = r.field.multiply(r.coefficients[k], scale);
                    }
                    term = new GfPolynomial(r.field, product);
                }
            }
            if (!((GaloisField) quotient.field).equals((GaloisField) t.field)) {
                throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
            }
            GfPolynomial product;
            // Schoolbook product of quotient and t, XOR-accumulating each pair of terms into index
            // i + j. A zero factor short-circuits to the field's zero.
            if (!quotient.isZero() && !t.isZero()) {
                int[] quotientCoefficients = (int[]) quotient.coefficients;
                int quotientLength = quotientCoefficients.length;
                int[] tCoefficients = (int[]) t.coefficients;
                int tLength = tCoefficients.length;
                int[] productCoefficients = new int[quotientLength + tLength - 1];
                for (int i = 0; i < quotientLength; i++) {
                    int quotientCoefficient = quotientCoefficients[i];
                    for (int j = 0; j < tLength; j++) {
                        productCoefficients[i + j] ^= ((GaloisField) quotient.field).multiply(quotientCoefficient, tCoefficients[j]);
                    }
                }
                product = new GfPolynomial((GaloisField) quotient.field, productCoefficients);
            } else {
                product = ((GaloisField) quotient.field).zero;
            }
            // The next t is quotient·t + tLast.
            GfPolynomial newT = product.addOrSubtract(tLast);
            // Division must leave rLast with lower degree than r, otherwise the outer loop would
            // not make progress.
            if (rLast.degree() >= r.degree()) {
                throw new IllegalStateException("Division algorithm failed to reduce polynomial?");
            }
            // Shifts the pairs along: the old r becomes rLast, and the division remainder becomes
            // the next r.
            tLast = t;
            t = newT;
            remainder = rLast;
            rLast = r;
        }
        int index = 0;
        // Dividing by sigmaTilde(0) makes the locator's constant term 1 and scales omega to match.
        // A zero there cannot be normalised.
        int sigmaTildeAtZero = t.getCoefficient(0);
        if (sigmaTildeAtZero == 0) {
            throw new ReedSolomonException("sigmaTilde(0) was zero");
        }
        int inverse = field.inverse(sigmaTildeAtZero);
        GfPolynomial sigma = t.multiplyByScalar(inverse);
        GfPolynomial omega = r.multiplyByScalar(inverse);
        // The locator's degree is the number of errors that must be located.
        int numErrors = sigma.degree();
        int[] errorLocations;
        // With one error, sigma after normalisation is c·x + 1, whose root is 1/c, so the location
        // is c itself and no search is needed.
        if (numErrors == 1) {
            errorLocations = new int[]{sigma.getCoefficient(1)};
        } else {
            errorLocations = new int[numErrors];
            int found = 0;
            // Otherwise each nonzero field element is tried as a root, stopping early once
            // numErrors are found, and each root's inverse is a location. Finding fewer roots than
            // the degree fails.
            for (int i = 1; i < field.size && found < numErrors; i++) {
                if (sigma.evaluateAt(i) == 0) {
                    errorLocations[found] = field.inverse(i);
                    found++;
                }
            }
            if (found != numErrors) {
                throw new ReedSolomonException("Error locator degree does not match number of roots");
            }
        }
        int locationCount = errorLocations.length;
        int[] errorMagnitudes = new int[locationCount];
        // Forney's formula gives magnitude_i = omega(X_i^-1) divided by the product over j != i of
        // (1 + X_j·X_i^-1). An extra factor X_i^-1 applies when generatorBase is nonzero.
        for (int i = 0; i < locationCount; i++) {
            int xiInverse = field.inverse(errorLocations[i]);
            int denominator = 1;
            for (int j = 0; j < locationCount; j++) {
                if (i != j) {
                    int multiply = field.multiply(errorLocations[j], xiInverse);
                    // Flipping the low bit is XOR with 1, which adds 1 in this field.
                    denominator = field.multiply(denominator, (multiply & 1) == 0 ? multiply | 1 : multiply & ~1);
                }
            }
            int magnitude = errorMagnitudes[i] = field.multiply(omega.evaluateAt(xiInverse), field.inverse(denominator));
            if (field.generatorBase != 0) {
                errorMagnitudes[i] = field.multiply(magnitude, xiInverse);
            }
        }
        while (index < errorLocations.length) {
            int lastIndex = received.length - 1;
            int location = errorLocations[index];
            if (location == 0) {
                throw new IllegalArgumentException();
            }
            // The log of a location counts back from the end of the word: with length 10 and log
            // 3, index 6 is corrected. A negative position lies outside the word.
            int position = lastIndex - field.logTable[location];
            if (position < 0) {
                throw new ReedSolomonException("Bad error location");
            }
            // Positions use received.length, including any leading zeros stripped earlier, so
            // corrections line up with the caller's array.
            received[position] ^= errorMagnitudes[index];
            index++;
        }
    }

    /**
     * getInt reads four bytes and advances the position by four. The mask widens the value to long
     * without sign extension, so -1 becomes 4294967295.
     */
    public final long readUnsignedInt() {
        return ((ByteBuffer) this.value).getInt() & 4294967295L;
    }

    /**
     * Moves the position forward without reading anything. ByteBuffer.position throws
     * IllegalArgumentException if the result is negative or past the limit.
     */
    public final void skipBytes(int count) {
        ByteBuffer byteBuffer = (ByteBuffer) this.value;
        byteBuffer.position(byteBuffer.position() + count);
    }

    @Override
    public final void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        // Closing a submenu also closes its root menu before the callback hears of it.
        if (menu instanceof SubMenuBuilder) {
            menu.getRootMenu().close(false);
        }
        MenuPresenter.Callback callback = ((MenuPresenterState) this.value).callback;
        if (callback != null) {
            callback.onCloseMenu(menu, allMenusAreClosing);
        }
    }

    @Override
    public final boolean onOpenSubMenu(MenuBuilder menu) {
        MenuPresenterState presenter = (MenuPresenterState) this.value;
        // The presenter's own menu is not forwarded. Any other menu is passed to the callback, and
        // the result is false when there is no callback.
        if (menu == presenter.menu) {
            return false;
        }
        MenuPresenter.Callback callback = presenter.callback;
        if (callback != null) {
            return callback.onOpenSubMenu(menu);
        }
        return false;
    }

    @Override
    public final boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        boolean rtl;
        boolean toLeft;
        SwipeDismissBehavior behavior = (SwipeDismissBehavior) this.value;
        // A view the behaviour cannot dismiss is left alone, and the command reports that it was
        // not handled.
        if (!behavior.canSwipeDismissView(view)) {
            return false;
        }
        // Layout direction 1 is right-to-left.
        if (view.getLayoutDirection() == 1) {
            rtl = true;
        } else {
            rtl = false;
        }
        int direction = SwipeDirections.of(behavior);
        // Moves the view left for direction 0 under right-to-left, or direction 1 under
        // left-to-right; every other case moves it right.
        if ((direction == 0 && rtl) || (direction == 1 && !rtl)) {
            toLeft = true;
        } else {
            toLeft = false;
        }
        // Offsetting by the full width pushes the view past its own bounds, and alpha 0 hides it
        // before the listener is told.
        int width = view.getWidth();
        if (toLeft) {
            width = -width;
        }
        view.offsetLeftAndRight(width);
        view.setAlpha(0.0f);
        SwipeDismissBehavior.OnDismissListener listener = behavior.getListener();
        if (listener != null) {
            listener.onDismiss(view);
        }
        return true;
    }

    @Override
    public final void barcodeResult(BarcodeResult result) {
        ((ActivityHolder) this.value).session.timer.cancel();
        // After the session timer is cancelled, the armed check and release happen under the
        // latch's lock, so armed cannot change between them. The result is then passed on through
        // a DispatchRunnable with code 8, posted to the holder's handler.
        Latch latch = ((ActivityHolder) this.value).latch;
        synchronized (latch) {
            if (latch.armed) {
                latch.release();
            }
        }
        ((ActivityHolder) this.value).handler.post(new DispatchRunnable(this, 8, result));
    }

    /** Deletes stored events older than the configured age and returns the number removed. */
    @Override
    public final Object execute() {
        // The cutoff is clock time minus cleanupAgeMs. With a time of 1,000,000 and an age of
        // 600,000, the cutoff is 400,000, and only rows with timestamp_ms below it are deleted.
        EventDatabase store = (EventDatabase) (EventStore) this.value;
        long cutoff = ((Clock) store.clock).getTime() - store.config.cleanupAgeMs;
        SQLiteDatabase database = store.getDatabase();
        // The delete commits only if setTransactionSuccessful runs. If delete throws,
        // endTransaction in finally rolls it back and the exception propagates.
        database.beginTransaction();
        Integer deleted;
        try {
            deleted = database.delete("events", "timestamp_ms < ?", new String[]{String.valueOf(cutoff)});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return deleted.intValue();
    }

    /**
     * Stores a fresh empty HashMap. A set with any element never finishes construction: its first
     * element goes to ScanUtils.rejectNonNull, and throw null then raises NullPointerException.
     */
    public ObjectWrapper(Set set) {
        this.value = new HashMap();
        new HashMap();
        Iterator it = set.iterator();
        if (it.hasNext()) {
            ScanUtils.rejectNonNull(it.next());
            throw null;
        }
    }

    /**
     * Picks the value from a code. 8 gives the API 30 insets builder on SDK 30 or later and the
     * base builder below that. 12 gives an empty ArrayList, 20 gives RegistryDefaults.DEFAULT, and
     * any other code a new ConcurrentHashMap.
     */
    public ObjectWrapper(int i) {
        switch (i) {
            case 8:
                if (Build.VERSION.SDK_INT >= 30) {
                    this.value = new InsetsBuilderApi30();
                } else {
                    this.value = new InsetsBuilderBase();
                }
                return;
            case 12:
                this.value = new ArrayList();
                return;
            case 20:
                this.value = RegistryDefaults.DEFAULT;
                return;
            default:
                this.value = new ConcurrentHashMap();
                return;
        }
    }

    /**
     * Switches the caller's own buffer to big-endian, so reads through it, here or elsewhere, take
     * the most significant byte first.
     */
    public ObjectWrapper(ByteBuffer byteBuffer) {
        this.value = byteBuffer;
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
    }

    public ObjectWrapper(DeferredAction deferredAction) {
        this.value = deferredAction;
    }
}
