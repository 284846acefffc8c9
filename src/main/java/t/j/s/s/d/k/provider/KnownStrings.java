package t.j.s.s.d.k.provider;

import com.talmeto.reflect.Entry;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * Component names of the shell's own activities. They never get the policy watermark
 * (OverlayManager); watermark2.WatermarkManager keeps the same names as its whitelist.
 */
public final class KnownStrings {

    public static final Collection<String> knownNames = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            Entry.decryptString("140f065b4a321f524d130e22632f142951272018734b66541e2f503544263b27672d3a39"),
            Entry.decryptString("140f065b4a321f525410211552402a16515b4d1f172f8237342f413f222a1e2e8138253a72"),
            Entry.decryptString("140f065b5e2809136210550b6b3955245525645a362b604e24241a1b22223b447825222374492c3a297846317b"))));

    private KnownStrings() {
    }
}
