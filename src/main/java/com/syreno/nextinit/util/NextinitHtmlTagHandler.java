package com.syreno.nextinit.util;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;

/**
 * Renders the list tags of the rich text editor's HTML, which Html.fromHtml leaves to a tag
 * handler: every item of a ul starts a line with a bullet, every item of an ol with its number,
 * indented by the depth of nesting.
 */
public class NextinitHtmlTagHandler implements Html.TagHandler {

    /**
     * One entry per open list, innermost first: -1 for a ul, otherwise the items of the ol so far.
     */
    private final ArrayDeque<Integer> lists = new ArrayDeque<Integer>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
            if (opening) {
                // -1 marks a ul; an ol starts with 0 items counted.
                lists.push(tag.equalsIgnoreCase("ul") ? -1 : 0);
            } else if (!lists.isEmpty()) {
                // A closing list tag with no open list is ignored.
                lists.pop();
            }
            startLine(output);
        } else if (tag.equalsIgnoreCase("li") && opening) {
            startLine(output);
            // Four spaces for each list level beyond the first. An item in a list nested two deep
            // gets four spaces; top-level items get none.
            for (int i = 1; i < lists.size(); i++) {
                output.append("    ");
            }
            // An li outside any list gets a bullet.
            if (lists.isEmpty() || lists.peek() < 0) {
                output.append("\u2022 ");
            } else {
                // The head count is replaced: with 2 items so far, the third item is written as
                // "3. ".
                int number = lists.pop() + 1;
                lists.push(number);
                output.append(number + ". ");
            }
        }
    }

    private static void startLine(Editable output) {
        // The newline is added only where text already exists on the current line, so there is no
        // leading or doubled blank line.
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }
}
