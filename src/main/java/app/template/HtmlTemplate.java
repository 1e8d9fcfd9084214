package app.template;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An HTML page with {@code {{name}}} placeholders, filled literally. {@code {{body}}} and {@code {{dateline}}}
 * stay in the built page (the story fills them per article); other placeholders that were not put become "".
 */
public class HtmlTemplate
{
    /**
     * Only \w names match, so "{{my-name}}" or "{{ x }}" stays in the page as text.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{\\{(\\w+)\\}\\}");

    private final String template;
    private final Map<String, String> values = new LinkedHashMap<>();

    public HtmlTemplate(String template)
    {
        // A null template builds to "".
        this.template = template != null ? template : "";
    }

    public HtmlTemplate put(String key, String value)
    {
        // A null value becomes "", so that placeholder is blanked rather than treated as not put.
        values.put(key, value != null ? value : "");
        return this;
    }

    public String build()
    {
        Matcher matcher = PLACEHOLDER.matcher(template);
        StringBuilder html = new StringBuilder();
        int last = 0;
        while (matcher.find())
        {
            String key = matcher.group();
            String value = values.get(key);
            if (value == null)
            {
                String name = matcher.group(1);
                // Kept as the matched text, for example "{{body}}".
                value = name.equals("body") || name.equals("dateline") ? key : "";
            }
            // Appended literally, unlike Matcher.appendReplacement, so "$" and "\" in values need
            // no escaping.
            html.append(template, last, matcher.start()).append(value);
            last = matcher.end();
        }
        return html.append(template.substring(last)).toString();
    }
}
