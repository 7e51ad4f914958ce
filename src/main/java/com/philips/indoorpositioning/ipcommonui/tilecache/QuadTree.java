/*
 * Nests rectangles into a tree, putting each new one under the deepest existing node that contains
 * it, and looks up the node that matches or most tightly encloses a query rectangle. initRoot must
 * run before insert or findNode, since both start at root. Insertion only descends, so enclosing
 * rectangles must go in before the ones they hold; a larger one added later would not adopt them.
 * toString prints one tree depth per line.
 */
package com.philips.indoorpositioning.ipcommonui.tilecache;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class QuadTree {
    public class QuadNode {

        int level;
        int size;
        QuadNode parent;
        List<QuadNode> children = new ArrayList<>();
        RectF bounds;
        int row;
        int column;

        public QuadNode(int level, int size) {
            this.level = level;
            this.size = size;
            bounds = new RectF(0, 0, size, size);
            row = 0;
            column = 0;
        }

        public QuadNode(RectF rect, int level, int size, int row, int column) {
            bounds = rect;
            this.level = level;
            this.size = size;
            this.row = row;
            this.column = column;
        }

        @Override public String toString() {
            return String.format(Locale.US, "[%d][%dx%d][%s]", level, row, column, bounds.toString());
        }
    }

    private boolean contains(RectF outer, RectF inner) {
        return outer.contains(inner);
    }

    /**
     * An exact bounds match ends the search; otherwise only the first child containing rect is
     * followed, and where no child contains it, the node reached so far is returned.
     */
    private QuadNode findDeepest(QuadNode node, RectF rect) {
        if (node.bounds.left == rect.left &&
            node.bounds.right == rect.right &&
            node.bounds.bottom == rect.bottom &&
            node.bounds.top == rect.top)
            return node;
        for (QuadNode child : node.children) {
            if (contains(child.bounds, rect)) {
                node = findDeepest(child, rect);
                break;
            }
        }
        return node;
    }

    /**
     * When no child contains rect, the new node joins parent even if parent's bounds do not
     * contain it; the caller gets that parent back, not the new node.
     */
    private QuadNode insertInto(QuadNode parent, RectF rect, int level, int size, int row, int column) {
        for(QuadNode child : parent.children)
            if(contains(child.bounds, rect))
                return insertInto(child, rect, level, size, row, column);

        QuadNode node = new QuadNode(rect, level, size, row, column);
        node.parent = parent;
        parent.children.add(node);
        return parent;
    }

    public QuadNode findNode(RectF rect) {
        return findDeepest(root, rect);
    }

    public QuadNode insert(RectF rect, int level, int size, int row, int column) {
        return insertInto(root, rect, level, size, row, column);
    }

    public QuadTree() {}

    public QuadNode root;

    /**
     * Replacing root discards the previous tree.
     */
    public void initRoot(int level, int size) {
        root = new QuadNode(level, size);
    }

    @Override public String toString() {
        Queue<QuadNode> queue = new LinkedBlockingQueue<>();
        String output = "";

        queue.add(root);
        while(!queue.isEmpty()) {
            int count = queue.size();
            for(int i = 0; i < count; i++) {
                QuadNode node = queue.remove();
                output += node + " ";
                for (QuadNode child : node.children)
                    queue.add(child);
            }
            output += "\n";
        }
        return output;
    }
}
