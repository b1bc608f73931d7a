/*
 * Casts a security info to PACEInfo, throwing ClassCastException for any other type.
 */
package app.passport;

import java.util.function.Function;

import org.jmrtd.lds.PACEInfo;
import org.jmrtd.lds.SecurityInfo;

public final class PaceInfoMapper implements Function {
   @Override
   public final Object apply(Object obj) {
      return (PACEInfo)(SecurityInfo)obj;
   }
}
