/*
 * Turns an HTML fragment into a flat list of typed items and shows them in one list view through
 * MixedTypesAdapter. The item types are paragraph text, h1 header, image, bullet entry and
 * numbered entry. parseHtml walks every element of a Jericho Source in document order and maps its
 * tag name through Type. It adds one model object for each element it recognizes. An li tag takes
 * its kind from the last ul or ol seen. The constructor adds one sub-adapter per model type, sets
 * the items and calls mix(). Each sub-adapter's fillView fills its own layout and applies the
 * optional text color.
 */
package me.taltato.libs.html.adapters;

import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.taltato.html.R;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

import ru.meltario.BaseActivity;
import ru.meltario.Log;
import ru.meltario.Utils;
import ru.meltario.adapters.BaseAdapter;
import ru.meltario.adapters.MixedTypesAdapter;

public class HtmlAdapter extends MixedTypesAdapter {
    private BaseActivity baseActivity;
    private Integer textColor;

    /**
     * The HTML is parsed quietly, so markup that fails to parse gives an empty adapter rather than
     * an exception.
     */
    public HtmlAdapter(BaseActivity activity, String html) {
        this(activity, parseHtmlSilent(html));
    }

    public HtmlAdapter(BaseActivity activity, List<Object> items) {
        this(activity, items, null);
    }

    /**
     * A null textColor keeps the colors set in the item layouts. Each inner adapter reads
     * baseActivity and textColor, so both are set before the adapters are created.
     */
    public HtmlAdapter(BaseActivity activity, List<Object> items, Integer textColor) {
        super(activity);
        this.baseActivity = activity;
        this.textColor = textColor;
        getAdapters().add(new TextAdapter());
        getAdapters().add(new HeaderAdapter());
        getAdapters().add(new ImageAdapter());
        getAdapters().add(new ListElementAdapter());
        getAdapters().add(new OrderedListElementAdapter());
        setItems(items);
        mix();
    }

    /**
     * Any exception from parsing is logged and turns into an empty list. So one element that fails
     * drops the whole fragment, not just that element.
     */
    public static ArrayList<Object> parseHtmlSilent(String html) {
        try {
            return parseHtml(html);
        } catch (Exception e) {
            Log.e(e);
            return new ArrayList<Object>();
        }
    }

    public static ArrayList<Object> parseHtml(String html) throws Exception {
        Source source = new Source(html);
        ArrayList<Object> items = new ArrayList<Object>();
        // getAllElements returns nested elements too, ordered by where they start. So an li is
        // reached after the ul or ol that contains it. Example: "<ol><li>a</li><li>b</li></ol>"
        // gives two numbered items with indexes 0 and 1.
        Iterator<Element> iterator = source.getAllElements().iterator();
        // Before any ul or ol is seen this stays null, so an li outside a list adds nothing.
        HtmlAdapter.Type selectedListType = null;
        int index_list_item = 0;
        while (iterator.hasNext()) {
            Element element = iterator.next();
            // Tag names are matched without regard to case. Unknown tags are skipped, but their
            // child elements are still visited, because the element list is flat.
            HtmlAdapter.Type type = HtmlAdapter.Type.findByName(element.getStartTag().getName());
            if (type == null)
                continue;

            if (type == HtmlAdapter.Type.IMAGE) {
                String src = element.getAttributes().get("src").getValue();
                items.add(new HtmlImage(src));
            } else if (type == HtmlAdapter.Type.PARAGRAPH) {
                // A paragraph keeps its inner markup for TextAdapter to pass to Utils.parseHtml.
                // Headers and list entries keep only their extracted text.
                items.add(new HtmlText(element.getContent().toString()));
            } else if (type == HtmlAdapter.Type.LIST_ITEM) {
                // The list kind stays in force until the next ul or ol start tag. Closing a list
                // does not reset it, so an li after "</ul>" still counts as a bullet.
                if (selectedListType == HtmlAdapter.Type.LIST) {
                    items.add(new HtmlListElement(element.getTextExtractor().toString()));
                } else if (selectedListType == HtmlAdapter.Type.ORDERED_LIST) {
                    items.add(new HtmlOrderedListElement(element.getTextExtractor().toString(), index_list_item));
                    index_list_item++;
                }
            } else if (type == HtmlAdapter.Type.HEADER) {
                // Only h1 is in Type. h2 and lower headers are skipped, though their text can
                // still appear through a containing element.
                items.add(new HtmlHeader(element.getTextExtractor().toString()));
            } else if (type == HtmlAdapter.Type.ORDERED_LIST) {
                selectedListType = HtmlAdapter.Type.ORDERED_LIST;
                // each ordered list starts numbering anew
                index_list_item = 0;
            } else if (type == HtmlAdapter.Type.LIST) {
                // A ul does not reset the counter. It does not need to, because every ol resets it
                // before its own items.
                selectedListType = HtmlAdapter.Type.LIST;
            }
        }
        return items;
    }

    public static class HtmlListElement implements Serializable {
        private String value;

        public HtmlListElement() {
        }

        public HtmlListElement(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * index is zero-based within its ol, and the numbered adapter shows it as index + 1.
     */
    public static class HtmlOrderedListElement implements Serializable {
        private int index;
        private String value;

        public HtmlOrderedListElement() {
        }

        public HtmlOrderedListElement(String value, int index) {
            this.value = value;
            this.index = index;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    /**
     * link keeps the img src value exactly as it appears in the markup.
     */
    public static class HtmlImage implements Serializable {
        private String link;

        public HtmlImage() {
        }

        public HtmlImage(String link) {
            this.link = link;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }

    public static class HtmlHeader implements Serializable {
        private String value;

        public HtmlHeader() {
        }

        public HtmlHeader(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public static class HtmlText implements Serializable {
        private String value;

        public HtmlText() {
        }

        public HtmlText(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Maps a tag name to an item kind. LIST and ORDERED_LIST add no item themselves; they only set
     * which kind the following li items become.
     */
    public enum Type {
        PARAGRAPH("p"), IMAGE("img"), HEADER("h1"), LIST("ul"), ORDERED_LIST("ol"), LIST_ITEM("li");
        private String name;

        Type(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns null when no tag name matches. A null name also gives null, since
         * equalsIgnoreCase(null) is false.
         */
        public static Type findByName(String name) {
            for (Type type: Type.values()) {
                if (type.getName().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * The adapter classes are inner, non-static classes, so they read the outer adapter's
     * baseActivity and textColor.
     */
    class TextAdapter extends BaseAdapter<HtmlText, TextTag> {
        public TextAdapter() {
            super(baseActivity, new ArrayList<HtmlText>(), R.layout.item_html_element_text);
        }

        @Override
        public void fillView(TextTag tag, HtmlText item) {
            // The trimmed inner markup of the paragraph is handed to Utils.parseHtml, and its
            // result becomes the view's text.
            tag.text.setText(Utils.parseHtml(item.getValue().trim()));
            if (textColor != null) {
                tag.text.setTextColor(textColor);
            }
        }
    }

    class HeaderAdapter extends BaseAdapter<HtmlHeader, HeaderTag> {
        public HeaderAdapter() {
            super(baseActivity, new ArrayList<HtmlHeader>(), R.layout.item_html_element_header);
        }

        @Override
        public void fillView(HeaderTag tag, HtmlHeader item) {
            tag.text.setText(item.getValue().trim());
            if (textColor != null) {
                tag.text.setTextColor(textColor);
            }
        }
    }

    class ImageAdapter extends BaseAdapter<HtmlImage, ImageTag> {
        public ImageAdapter() {
            super(baseActivity, new ArrayList<HtmlImage>(), R.layout.item_html_element_image);
        }

        @Override
        public void fillView(ImageTag tag, HtmlImage item) {
            // Loading the image is left to the activity's image downloader, which is given the
            // link and the target view.
            baseActivity.getImageDownloader().loadImage(item.getLink(), tag.image);
        }
    }

    class ListElementAdapter extends BaseAdapter<HtmlListElement, ListElementTag> {
        public ListElementAdapter() {
            super(baseActivity, new ArrayList<HtmlListElement>(), R.layout.item_html_element_list_item);
        }

        @Override
        public void fillView(ListElementTag tag, HtmlListElement item) {
            // The three tabs indent the entry text inside its row.
            tag.text.setText("\t\t\t" + item.getValue().trim());
            if (textColor != null) {
                tag.text.setTextColor(textColor);
            }
        }
    }

    class OrderedListElementAdapter extends BaseAdapter<HtmlOrderedListElement, OrderedListElementTag> {
        public OrderedListElementAdapter() {
            super(baseActivity, new ArrayList<HtmlOrderedListElement>(), R.layout.item_html_element_ordered_list_item);
        }

        @Override
        public void fillView(OrderedListElementTag tag, HtmlOrderedListElement item) {
            tag.text.setText("\t\t\t" + item.getValue().trim());
            if (textColor != null) {
                tag.text.setTextColor(textColor);
            }
            // The stored index starts at 0, so the first entry of an ol shows "1".
            tag.index.setText(String.valueOf((item.getIndex() + 1)));
        }
    }

    /**
     * View holders used as BaseAdapter's second type parameter; each fillView reads its views from
     * them.
     */
    static class TextTag {
        TextView text;
    }

    static class HeaderTag {
        TextView text;
    }

    static class ImageTag {
        ImageView image;
    }

    static class ListElementTag {
        TextView text;
    }

    static class OrderedListElementTag {
        TextView text;
        TextView index;
    }
}
