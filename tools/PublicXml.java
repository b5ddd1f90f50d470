/*
 * Reads the hex id of every non-styleable constant in R.java into type → name → id maps, then
 * walks res/ to collect the resources it actually defines. It then writes values/public.xml, which
 * pins each defined resource that R.java also names to R.java's id. R.id entries are written from
 * R.java alone, while defined resources that R.java lacks get no entry. public.xml is overwritten
 * inside args[1], so that folder should be a copy.
 */
import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Build step: writes values/public.xml into a copy of res/ so that aapt gives every resource the id
 * that the app's R.java (the first commit's, compiled as it is) names for it, and declares every
 * R.id entry as an id resource. Usage: java tools/PublicXml.java path/to/R.java path/to/res
 */
public class PublicXml {
    public static void main(String[] args) throws Exception {
        Map<String, Map<String, String>> r = new LinkedHashMap<>();
        String type = null;
        // The last class line seen sets the resource type for the constants that follow, e.g. a
        // line opening class drawable switches it to drawable.
        Pattern cls = Pattern.compile("public static final class (\\w+)");
        // Only eight-hex-digit values match, e.g. int icon = 0x7f020000; constants under styleable
        // are skipped.
        Pattern val = Pattern.compile("public static final int (\\w+) = (0x[0-9a-fA-F]{8});");
        for (String line : Files.readAllLines(new File(args[0]).toPath(), StandardCharsets.UTF_8)) {
            Matcher m = cls.matcher(line);
            if (m.find()) type = m.group(1);
            m = val.matcher(line);
            if (m.find() && !"styleable".equals(type)) r.computeIfAbsent(type, k -> new TreeMap<>()).put(m.group(1), m.group(2));
        }
        File res = new File(args[1]);
        // type -> (R name -> resource name as res/ spells it)
        Map<String, Map<String, String>> defined = new TreeMap<>();
        for (File dir : res.listFiles()) {
            if (!dir.isDirectory()) continue;
            // Qualifiers are cut off, so drawable-hdpi and values-zh count as drawable and values,
            // and a name found in several qualified folders is kept once.
            String dirType = dir.getName().split("-")[0];
            for (File f : dir.listFiles()) {
                String name = f.getName();
                if (dirType.equals("values")) {
                    values(f, defined);
                } else {
                    // The name ends at the first dot, so icon.9.png gives icon.
                    name = name.substring(0, name.indexOf('.'));
                    defined.computeIfAbsent(dirType, k -> new TreeMap<>()).put(name, name);
                }
            }
        }
        File out = new File(res, "values/public.xml");
        out.getParentFile().mkdirs();
        try (PrintWriter w = new PrintWriter(out, "UTF-8")) {
            w.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>");
            // Each R.id entry is both created as an id item and pinned. values() skips id tags, so
            // no id is written a second time from res/.
            for (Map.Entry<String, String> e : r.getOrDefault("id", new TreeMap<>()).entrySet()) {
                w.println("  <item type=\"id\" name=\"" + e.getKey() + "\"/>");
                w.println("  <public type=\"id\" name=\"" + e.getKey() + "\" id=\"" + e.getValue() + "\"/>");
            }
            for (Map.Entry<String, Map<String, String>> t : defined.entrySet()) {
                // A type with no class in R.java gives an empty map, so none of its resources are
                // pinned.
                Map<String, String> ids = r.getOrDefault(t.getKey(), new TreeMap<>());
                for (Map.Entry<String, String> e : t.getValue().entrySet()) {
                    String id = ids.get(e.getKey());
                    // The lookup uses the R spelling and the output uses the res spelling, e.g.
                    // style Theme.App is looked up as Theme_App. Names that R.java lacks are left
                    // for aapt to number.
                    if (id != null) w.println("  <public type=\"" + t.getKey() + "\" name=\"" + e.getValue() + "\" id=\"" + id + "\"/>");
                }
            }
            w.println("</resources>");
        }
    }

    static void values(File f, Map<String, Map<String, String>> defined) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element e = (Element) n;
            String tag = e.getTagName(), name = e.getAttribute("name");
            // Attrs nested in a declare-styleable count as attr resources unless their names start
            // with android:.
            if (tag.equals("declare-styleable")) {
                for (Node a = e.getFirstChild(); a != null; a = a.getNextSibling())
                    if (a instanceof Element && ((Element) a).getTagName().equals("attr")
                            && !((Element) a).getAttribute("name").startsWith("android:"))
                        add(defined, "attr", ((Element) a).getAttribute("name"));
                continue;
            }
            // A generic item takes its type attribute, so item type="dimen" is a dimen, while
            // string-array and integer-array both become array.
            if (tag.equals("item")) tag = e.getAttribute("type");
            else if (tag.endsWith("-array")) tag = "array";
            if (!tag.equals("id") && !tag.equals("public") && !tag.equals("eat-comment")) add(defined, tag, name);
        }
    }

    static void add(Map<String, Map<String, String>> defined, String type, String name) {
        // Dots become underscores in the key to match R field names, while the value keeps the res
        // spelling.
        defined.computeIfAbsent(type, k -> new TreeMap<>()).put(name.replace('.', '_'), name);
    }
}
