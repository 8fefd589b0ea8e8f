package com.evernote.provider;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps content URIs to codes by their authority and path segments. A registered segment is
 * either literal text or a wildcard: {@code #} matches a number, {@code *} and {@code $} match
 * any segment. A literal segment wins over a wildcard at the same place, whatever order they were
 * added in.
 */
public class UriRouter {
    private static final int EXACT = 0;
    private static final int NUMBER = 1;
    private static final int TEXT = 2;

    private final Node root;

    public UriRouter(int noMatchCode) {
        root = new Node(EXACT, null, noMatchCode);
    }

    /**
     * Registers {@code path} under {@code authority}; a URI that matches it gets {@code code}.
     */
    public void addURI(@NonNull String authority, @NonNull String path, int code) {
        Node node = root.child(EXACT, authority);
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            switch (segment) {
                case "#":
                    node = node.child(NUMBER, null);
                    break;
                case "*":
                case "$":
                    node = node.child(TEXT, null);
                    break;
                default:
                    node = node.child(EXACT, segment);
                    break;
            }
        }
        node.code = code;
    }

    /**
     * The code of the URI, or the no-match code given to the constructor.
     */
    public int match(@NonNull Uri uri) {
        final List<String> segments = new ArrayList<>();
        segments.add(uri.getAuthority());
        segments.addAll(uri.getPathSegments());
        final Integer code = match(root, segments, 0);
        return code == null ? root.code : code;
    }

    private static Integer match(Node node, List<String> segments, int index) {
        if (index == segments.size()) {
            return node.code == Node.NONE ? null : node.code;
        }
        final String segment = segments.get(index);
        if (segment == null) {
            return null;
        }
        // Literal children first, then number wildcards, then text wildcards.
        for (int kind = EXACT; kind <= TEXT; kind++) {
            for (Node child : node.children) {
                if (child.kind != kind || !child.accepts(segment)) {
                    continue;
                }
                Integer code = match(child, segments, index + 1);
                if (code != null) {
                    return code;
                }
            }
        }
        return null;
    }

    private static final class Node {
        static final int NONE = Integer.MIN_VALUE;

        final int kind;
        final String text;
        int code;
        final List<Node> children = new ArrayList<>();

        Node(int kind, String text, int code) {
            this.kind = kind;
            this.text = text;
            this.code = code;
        }

        Node child(int kind, String text) {
            for (Node child : children) {
                if (child.kind == kind && (kind != EXACT || child.text.equals(text))) {
                    return child;
                }
            }
            Node child = new Node(kind, text, NONE);
            children.add(child);
            return child;
        }

        boolean accepts(String segment) {
            switch (kind) {
                case EXACT:
                    return text.equals(segment);
                case NUMBER:
                    if (segment.isEmpty()) {
                        return false;
                    }
                    for (int i = 0; i < segment.length(); i++) {
                        if (!Character.isDigit(segment.charAt(i))) {
                            return false;
                        }
                    }
                    return true;
                default:
                    return true;
            }
        }
    }
}
