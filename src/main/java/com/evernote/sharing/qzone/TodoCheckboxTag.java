package com.evernote.sharing.qzone;

import com.evernote.enml.BaseEnmlRenderer;
import com.evernote.enml.ResourceResolver;
import com.evernote.enml.HtmlMarkupWriter;
import com.evernote.enml.AttachmentInfoProvider;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public class TodoCheckboxTag extends BaseEnmlRenderer {

    public TodoCheckboxTag(ResourceResolver renderer, AttachmentInfoProvider options) {
        super(renderer, options);
    }

    @Override
    public void renderTodo(Writer writer, Map<String, String> atts) throws IOException {
        final HtmlMarkupWriter test = new HtmlMarkupWriter(writer);
        test.startTag("input");
        // The name uses the count before the increment below, so consecutive to-dos get
        // consecutive numbers.
        test.attribute("name", "todo-" + todoCount);
        test.attribute("type", "checkbox");
        todoCount++;
        // The comparison is case-sensitive and null-safe, so a missing attribute or "TRUE" leaves
        // the box unchecked.
        if ("true".equals(atts.get("checked")))
            test.attribute("checked", "checked");
        test.endTag("input");
    }
}
