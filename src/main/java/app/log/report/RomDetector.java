package app.log.report;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import app.hook.log.LogUtil;

import com.talmeto.reflect.Entry;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public final class RomDetector {
    /**
     * Tag groups are tried in declaration order, and the first group with any tag contained in the
     * lowercased brand or manufacturer wins, so reordering groups changes the detected name.
     */
    private static final String[] romTagsPrimary = new String[]{Entry.decryptString("1f150a04562a")};
    private static final String[] romTagsSecond = new String[]{Entry.decryptString("0109211c")};
    private static final String[] romTagsThird = new String[]{Entry.decryptString("0f090a1c5e2a")};
    private static final String[] romTagsFourth = new String[]{Entry.decryptString("18121b1c")};
    private static final String[] romTagsFifth = new String[]{Entry.decryptString("1b050e185c"), Entry.decryptString("1b051f03")};
    private static final String[] romTagsSixth = new String[]{String.format(Entry.decryptString("44584e08"), new Object[]{Entry.decryptString("47")}), Entry.decryptString("06090406")};
    private static final String[] romTagsSeventh = new String[]{Entry.decryptString("0d160e")};
    private static final String[] romTagsEighth = new String[]{Entry.decryptString("18100e095f3e18")};
    private static final String[] romTagsNinth = new String[]{Entry.decryptString("19150d225a")};
    private static final String[] romTagsTenth = new String[]{Entry.decryptString("140f081d4b320b"), Entry.decryptString("0e15071c5d30")};
    private static final String[] romTagsEleventh = new String[]{Entry.decryptString("1b07"), Entry.decryptString("1b070e")};
    private static final String[] romTagsTwelfth = new String[]{Entry.decryptString("100f08145f2e")};
    private static final String[] romTagsThirteenth = new String[]{Entry.decryptString("0401060846270c")};
    private static final String[] romTagsFourteenth = new String[]{Entry.decryptString("1a05020f46")};
    private static final String[] romTagsFifteenth = new String[]{Entry.decryptString("1b05091c4528")};
    private static final String[] romTagsSixteenth = new String[]{Entry.decryptString("040d0a07472a180b60")};
    private static final String[] romTagsSeventeenth = new String[]{Entry.decryptString("1f160c")};
    private static final String[] romTagsEighteenth = new String[]{Entry.decryptString("040f0912")};
    private static final String[] romTagsNineteenth = new String[]{Entry.decryptString("1009081b562e"), Entry.decryptString("160d02145c")};
    private static final String[] romTagsTwentieth = new String[]{Entry.decryptString("1a0f1f1c4928130b")};
    private static final String primaryVersionProperty = Entry.decryptString("050f4917462a1308201d0a224d3514292b121e2f2c");
    private static final String secondVersionProperty = Entry.decryptString("050f4903623f1452611a55125335131f2b111a2d152e6f425f2551");
    private static final String thirdVersionProperty = Entry.decryptString("050f4917462a1308201d0a224d3514292b1e211d17256b4e1f2a4c1f");
    private static final String fourthVersionProperty = Entry.decryptString("050f4917462a1308201d0a224d3514292b1c232c321c6d56");
    private static final String fifthVersionProperty = Entry.decryptString("050f491d563d1d524c10130b5f3f1a695312252d2c2f6c");
    private static final String sixthVersionProperty = Entry.decryptString("050f4917462a13082020161e6340282c6a1b");
    private static final String seventhVersionProperty = Entry.decryptString("050f4917462a13082038162e5f4414157a23162e16316d53");
    private static final String eighthVersionProperty = Entry.decryptString("050f49075c26551a5b192017693c");
    private static final String ninthVersionProperty = Entry.decryptString("050f4917462a13082019141328351b");

    private static final String fallbackValue = Entry.decryptString("0210041b5c4015");
    private static RomInfo cachedRomInfo = null;

    /**
     * Never returns null or empty. With an empty name it skips both lookups and returns the
     * lowercased Build.DISPLAY, or fallbackValue if that is empty.
     */
    private static String readSystemProperty(String name) {
        String line = "";
        if (!TextUtils.isEmpty(name) && TextUtils.isEmpty("")) {
            try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), Entry.decryptString("1515021d5767171e611b")))) {
                Properties properties = new Properties();
                // The properties file under the system root is read first, and closed after. Any
                // read or parse failure leaves the value empty so the next source is tried.
                properties.load(in);
                line = properties.getProperty(name, "");
            } catch (Exception e) {
            }
            // The reflective lookup runs only below API 28, where hidden API restrictions do not
            // block it. Its default argument is empty so a missing key falls through.
            if (TextUtils.isEmpty(line) && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                Class<?> clazz;
                try {
                    clazz = Class.forName(Entry.decryptString("16100f075c2a0b52611a5541573f2b20684525191525603d18193a"));
                    line = (String) clazz.getMethod(Entry.decryptString("10051f"), new Class[]{String.class, String.class}).invoke(clazz, new Object[]{name, ""});
                } catch (Exception e2) {
                }
            }
        }
        // An empty value, or one equal to fallbackValue, is replaced by the lowercased build
        // display string.
        if (TextUtils.isEmpty(line) || line.equals(fallbackValue)) {
            try {
                line = Build.DISPLAY;
                if (!TextUtils.isEmpty(line)) {
                    line = line.toLowerCase();
                }
            } catch (Throwable th) {
            }
        }
        if (TextUtils.isEmpty(line)) {
            line = fallbackValue;
        }
        return line;
    }

    /**
     * Returns true only when the detected name equals the first tag of the fourth group. The first
     * call fills the shared RomInfo, and later calls compare only its stored name.
     */
    public static boolean matchesDeviceRom() {
        String currentRom = romTagsFourth[0];
        RomInfo info = cachedRomInfo;

        if (info == null) {
            cachedRomInfo = new RomInfo();
            // Brand and manufacturer keep fallbackValue when the build field is empty or reading
            // it throws. Tags therefore match against lowercase text or that value.
            String brand = fallbackValue;
            String manufacturer = fallbackValue;

            try {
                String buildBrand = Build.BRAND;
                if (!TextUtils.isEmpty(buildBrand)) {
                    brand = buildBrand.toLowerCase();
                }
            } catch (Throwable th) {
            }
            try {
                String buildManufacturer = Build.MANUFACTURER;
                if (!TextUtils.isEmpty(buildManufacturer)) {
                    manufacturer = buildManufacturer.toLowerCase();
                }
            } catch (Throwable th) {
            }

            if (containsAnyTag(brand, manufacturer, romTagsPrimary)) {
                cachedRomInfo.romName = romTagsPrimary[0];
                String versionProperty = readSystemProperty(primaryVersionProperty);
                // split takes a regular expression. The version is the second piece, so a value
                // splitting into "a", "b", "c" yields "b". With no separator the whole value is
                // kept.
                String[] split = versionProperty.split(Entry.decryptString("28"));
                if (split.length <= 1) {
                    cachedRomInfo.romVersion = versionProperty;
                } else {
                    cachedRomInfo.romVersion = split[1];
                }
                return currentRom.equals(cachedRomInfo.romName);
            } else if (containsAnyTag(brand, manufacturer, romTagsSecond)) {
                cachedRomInfo.romName = romTagsSecond[0];
                cachedRomInfo.romVersion = readSystemProperty(secondVersionProperty);
                return currentRom.equals(cachedRomInfo.romName);
            } else if (containsAnyTag(brand, manufacturer, romTagsThird)) {
                cachedRomInfo.romName = romTagsThird[0];
                cachedRomInfo.romVersion = readSystemProperty(thirdVersionProperty);
                return currentRom.equals(cachedRomInfo.romName);
            } else if (containsAnyTag(brand, manufacturer, romTagsFourth)) {
                cachedRomInfo.romName = romTagsFourth[0];
                cachedRomInfo.romVersion = readSystemProperty(fourthVersionProperty);
                return currentRom.equals(cachedRomInfo.romName);
            } else if (containsAnyTag(brand, manufacturer, romTagsFifth)) {
                cachedRomInfo.romName = romTagsFifth[0];
                cachedRomInfo.romVersion = readSystemProperty(fifthVersionProperty);
                return currentRom.equals(cachedRomInfo.romName);
            } else if (containsAnyTag(brand, manufacturer, romTagsSixth)) {
                cachedRomInfo.romName = romTagsSixth[0];
                cachedRomInfo.romVersion = readSystemProperty(sixthVersionProperty);
                return currentRom.equals(cachedRomInfo.romName);
            } else if (containsAnyTag(brand, manufacturer, romTagsSeventh)) {
                cachedRomInfo.romName = romTagsSeventh[0];
                cachedRomInfo.romVersion = readSystemProperty(seventhVersionProperty);
                return currentRom.equals(cachedRomInfo.romName);
            } else if (containsAnyTag(brand, manufacturer, romTagsEighth)) {
                cachedRomInfo.romName = romTagsEighth[0];
                cachedRomInfo.romVersion = readSystemProperty(eighthVersionProperty);
                return currentRom.equals(cachedRomInfo.romName);
            } else if (containsAnyTag(brand, manufacturer, romTagsNinth)) {
                cachedRomInfo.romName = romTagsNinth[0];
                cachedRomInfo.romVersion = readSystemProperty(ninthVersionProperty);
                return currentRom.equals(cachedRomInfo.romName);
            } else if (containsAnyTag(brand, manufacturer, romTagsTenth)) {
                cachedRomInfo.romName = romTagsTenth[0];
            } else if (containsAnyTag(brand, manufacturer, romTagsEleventh)) {
                cachedRomInfo.romName = romTagsEleventh[0];
            } else if (containsAnyTag(brand, manufacturer, romTagsTwelfth)) {
                cachedRomInfo.romName = romTagsTwelfth[0];
            } else if (containsAnyTag(brand, manufacturer, romTagsThirteenth)) {
                cachedRomInfo.romName = romTagsThirteenth[0];
            } else if (containsAnyTag(brand, manufacturer, romTagsFourteenth)) {
                cachedRomInfo.romName = romTagsFourteenth[0];
            } else if (containsAnyTag(brand, manufacturer, romTagsFifteenth)) {
                cachedRomInfo.romName = romTagsFifteenth[0];
            } else if (containsAnyTag(brand, manufacturer, romTagsSixteenth)) {
                cachedRomInfo.romName = romTagsSixteenth[0];
            } else if (containsAnyTag(brand, manufacturer, romTagsSeventeenth)) {
                cachedRomInfo.romName = romTagsSeventeenth[0];
            } else if (containsAnyTag(brand, manufacturer, romTagsEighteenth)) {
                cachedRomInfo.romName = romTagsEighteenth[0];
            } else if (containsAnyTag(brand, manufacturer, romTagsNineteenth)) {
                cachedRomInfo.romName = romTagsNineteenth[0];
            } else if (containsAnyTag(brand, manufacturer, romTagsTwentieth)) {
                cachedRomInfo.romName = romTagsTwentieth[0];
            } else {
                // When no group matches, the lowercased manufacturer becomes the name, or
                // fallbackValue if it was unavailable.
                cachedRomInfo.romName = manufacturer;
            }

            // The empty name makes readSystemProperty go straight to Build.DISPLAY, so groups ten
            // onward and the unmatched case store the lowercased display string as their version.
            cachedRomInfo.romVersion = readSystemProperty("");
            return currentRom.equals(cachedRomInfo.romName);
        }
        return currentRom.equals(info.romName);
    }

    /**
     * Plain substring test with String.contains, which is case-sensitive. Both inputs must be
     * non-null, which the caller ensures by starting from fallbackValue.
     */
    private static boolean containsAnyTag(String brand, String manufacturer, String... tags) {
        for (String tag : tags) {
            if (brand.contains(tag) || manufacturer.contains(tag)) {
                return true;
            }
        }
        return false;
    }

    public static class RomInfo {
        private String romName;
        private String romVersion;

        /**
         * Either field may still be null if printed before detection has filled it.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(Entry.decryptString("250f06425d2f1425600c120b1b"));
            LogUtil.appendDecoded(sb, romName, "5b42211649440e116068");
            sb.append(romVersion).append(Entry.decryptString("0a"));
            return sb.toString();
        }
    }
}
