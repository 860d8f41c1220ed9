package ucd.pacc.util;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public class Util {

    /**
     * The text as it is: every caller hands it to a JSON writer, which escapes it when it writes.
     */
    public static String escape(String value) {
        return value;
    }

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * Optional.ifPresentOrElse, which Java 8 lacks.
     */
    public static <T> void ifPresentOrElse(Optional<T> optional, Consumer<? super T> action, Runnable emptyAction) {
        if (optional.isPresent()) {
            action.accept(optional.get());
        } else {
            emptyAction.run();
        }
    }

    /**
     * For Optional.flatMap: keeps a value of the given class, and gives an empty Optional for
     * any other value.
     */
    public static <T> Function<Object, Optional<T>> asInstanceofOptional(Class<T> klass) {
        return value -> klass.isInstance(value) ? Optional.of(klass.cast(value)) : Optional.empty();
    }
}
