package hk.com.lanberel.xml.model;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Base of every reply of the trading server. A reply is an XML document whose root element names
 * its model class in this package; parse fills that class by reflection: a child element fills the
 * String field of its name, a repeated element adds one item to the List field of its name, and an
 * element whose field is a model class fills a new instance of it. Unknown elements are skipped.
 */
public abstract class XMLApiResponseMessage {

    public static XMLApiResponseMessage parse(InputStream in) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        Class<?> type = Class.forName(XMLApiResponseMessage.class.getPackage().getName() + "." + root.getTagName());
        return (XMLApiResponseMessage) fill(type, root);
    }

    @SuppressWarnings("unchecked")
    private static Object fill(Class<?> type, Element element) throws Exception {
        Object model = type.getDeclaredConstructor().newInstance();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element)) {
                continue;
            }
            Element child = (Element) node;
            Field field;
            try {
                field = type.getField(child.getTagName());
            } catch (NoSuchFieldException e) {
                continue;
            }
            if (field.getType() == String.class) {
                field.set(model, child.getTextContent());
            } else if (field.getType() == List.class) {
                Class<?> itemType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                List<Object> list = (List<Object>) field.get(model);
                if (list == null) {
                    list = new ArrayList<>();
                    field.set(model, list);
                }
                list.add(fill(itemType, child));
            } else {
                field.set(model, fill(field.getType(), child));
            }
        }
        return model;
    }
}
