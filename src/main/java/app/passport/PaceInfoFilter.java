/*
 * Keeps only the security infos that are PACE infos; an argument that is not a SecurityInfo throws
 * ClassCastException.
 */
package app.passport;

import java.util.function.Predicate;

import org.jmrtd.lds.PACEInfo;
import org.jmrtd.lds.SecurityInfo;

public final class PaceInfoFilter implements Predicate {
   @Override
   public final boolean test(Object obj) {
      return (SecurityInfo)obj instanceof PACEInfo;
   }
}
