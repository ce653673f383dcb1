import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Build step: rewrites the values files of unpacked AARs into the form that Debian's aapt (aapt1) reads.
 * aapt2 forms it lacks: the id tag, macros (inlined where they are used), an attribute named twice in one styleable,
 * a format given to a framework attribute, a dimen written as a fraction, framework attributes newer than
 * API 29 (declared in the library's own package as android_NAME, so that the styleable's field keeps its name), and ids that a layout names before any file adds them.
 * Usage: java tools/FixAarResources.java target/aar
 */
public class FixAarResources {
    private static final Pattern ID_TAG = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>");
    private static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
    private static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    private static final Pattern STYLEABLE = Pattern.compile("(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
    private static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("<attr format=\"[^\"]*\" name=\"android:");
    private static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>");
    private static final Pattern NEW_FRAMEWORK_ATTR = Pattern.compile("<attr name=\"android:(lStar)\"\s*/>");
    private static final Pattern ATTR_LINE = Pattern.compile("\\s*<attr name=\"([^\"]+)\"[^<]*?/>");

    public static void main(String[] args) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(Path.of(args[0]))) {
            files = walk.filter(p -> p.toString().matches(".*/res/[^/]+/[^/]+\\.xml")).collect(Collectors.toList());
        }
        Map<String, String> macros = new HashMap<>();
        for (Path file : files) {
            Matcher m = MACRO.matcher(Files.readString(file, StandardCharsets.UTF_8));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path file : files) {
            String text = Files.readString(file, StandardCharsets.UTF_8);
            boolean values = file.getParent().getFileName().toString().startsWith("values");
            String fixed = values ? text : text.replace("\"@id/", "\"@+id/");
            fixed = ID_TAG.matcher(fixed).replaceAll("<item type=\"id\" name=\"$1\"/>");
            fixed = MACRO.matcher(fixed).replaceAll("");
            for (int pass = 0; pass < 5 && MACRO_REF.matcher(fixed).find(); pass++) {
                fixed = MACRO_REF.matcher(fixed).replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group())));
            }
            fixed = ANDROID_ATTR_FORMAT.matcher(fixed).replaceAll("<attr name=\"android:");
            fixed = FRACTION_DIMEN.matcher(fixed).replaceAll("<item name=\"$1\" type=\"dimen\">$2</item>");
            Matcher newAttr = NEW_FRAMEWORK_ATTR.matcher(fixed);
            if (values && newAttr.find()) {
                String name = newAttr.group(1);
                fixed = newAttr.replaceAll("<attr name=\"android_$1\"/>")
                        .replaceFirst("<resources([^>]*)>", "<resources$1><attr name=\"android_" + name + "\" format=\"float\"/>");
            }
            fixed = STYLEABLE.matcher(fixed).replaceAll(r -> Matcher.quoteReplacement(r.group(1) + uniqueAttrs(r.group(2)) + r.group(3)));
            if (!fixed.equals(text)) Files.writeString(file, fixed, StandardCharsets.UTF_8);
        }
    }

    private static String uniqueAttrs(String body) {
        Set<String> seen = new LinkedHashSet<>();
        Matcher m = ATTR_LINE.matcher(body);
        StringBuilder out = new StringBuilder();
        while (m.find()) m.appendReplacement(out, Matcher.quoteReplacement(seen.add(m.group(1)) ? m.group() : ""));
        m.appendTail(out);
        return out.toString();
    }
}
