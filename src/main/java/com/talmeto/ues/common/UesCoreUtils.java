package com.talmeto.ues.common;

import java.util.Objects;

public class UesCoreUtils {

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static int hash(Object... values) {
        return Objects.hash(values);
    }
}
