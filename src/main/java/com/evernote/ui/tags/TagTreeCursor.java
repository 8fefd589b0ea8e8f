/*
 * Presents a tag cursor either as a flat list or, when grouped, as a parent/child tree whose
 * current visible level is addressed by index. Grouping builds a guid-to-node map and a root list
 * from the cursor rows. setSelectedTag narrows the visible level to a tag's children, and
 * moveToPosition maps a visible index to a cursor row before the column getters read it. A child
 * tree, loaded into pendingTree and swapped in by advanceToPending, and a linked tree consulted
 * for guids missing here can take over counting, moves and column reads. Callers must move to a
 * row before reading columns.
 */
package com.evernote.ui.tags;

import android.database.Cursor;

import app.text.TextHelpers;
import com.evernote.client.AbstractAccount;
import com.evernote.provider.TagUtil;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.TagNoteCountList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TagTreeCursor {
  protected static final TaggedLogger LOG = TextHelpers.createWithMarker(TagTreeCursor.class.getSimpleName(), "tag", TagTreeCursor.class.getSimpleName(), null);

  public TagTreeCursor(int countOffset) {
  }

  private Cursor cursor = null;
  private int countOffset = 0;
  /**
   * Index within the visible level (or the flat row index) of the last successful move; -1 means
   * none and forces the next moveToPosition to move.
   */
  private int position = -1;
  private boolean grouped = false;
  /**
   * Every guid seen in the cursor, whether as a row or only as a parent, mapped to its node.
   */
  private HashMap<String, TagNode> nodesByGuid = null;
  private List<TagNode> rootNodes = null;  // The roots of the tree
  private List<TagNode> visibleNodes; // The currently selected roots and children
  /**
   * Tag whose children form the visible level; null means the roots are shown.
   */
  private TagNode selectedNode;

  /**
   * Tree activated by advanceToPending; it drives counting and moves while nothing in this tree is
   * selected.
   */
  private TagTreeCursor childTree;
  private TagTreeCursor linkedTree;
  /**
   * Set when moveToPosition resolved the row in linkedTree, so the column getters delegate there.
   */
  private boolean usingLinked;
  /**
   * Tree produced by loadTagTree, held until advanceToPending makes it the child tree.
   */
  private TagTreeCursor pendingTree;

  // Wrapping class to allow for duplicate table row entries via joins
  // A single node may be listed twice if it is both a child of another node
  // and a root node.
  static class TagNode {
    String guid;
    int position;  // -1 until assigned;
    /**
     * Null for a leaf; created only when the first child row is found.
     */
    List<TagNode> children;

    public TagNode(String guid, int position) {
      this.guid = guid;
      this.position = position;
    }

    @Override
    public String toString() {
      return TextHelpers.newBuilderWith("TTI: guid=").append(guid)
          .append(" pos=").append(position).append(" children=")
          .append(children == null ? 0 : children.size()).toString();
    }
  }

  /**
   * Walks every cursor row once, reading the guid and parent guid columns, linking nodes into
   * child lists and collecting the parentless ones as roots. A parent seen before its own row is
   * created as a placeholder at position -1 and gets its real position when its row arrives, so
   * row order does not matter. Example: rows [B with parent A, A with no parent] first give
   * placeholder A(-1) with child B(0); then A's position becomes 1 and A joins the roots. A parent
   * whose row never appears stays at -1 and is not a root.
   */
  private void buildTree() {
    long start = System.currentTimeMillis();
    // With no cursor nothing is rebuilt; rootNodes and nodesByGuid keep whatever they held before
    // the call.
    if (cursor != null) {
      int size = cursor.getCount();
      HashMap<String, TagNode> byGuid = new HashMap<String, TagNode>(size);
      ArrayList<TagNode> roots = new ArrayList<TagNode>();
      for (int i = 0; i < size; i++) {
        cursor.moveToPosition(i);
        String id = cursor.getString(2);         // guid
        String parentId = cursor.getString(3);   // parentGuid

        // Reuse an existing node
        TagNode entry = byGuid.get(id);
        // A duplicate guid from a join reuses its node, which ends up pointing at the last such
        // row. Each occurrence is still appended again to its parent's children or to the roots.
        if (entry != null) {
          entry.position = i;
        } else {
          entry = new TagNode(id, i);
          byGuid.put(id, entry);
        }

        if (parentId == null) {
          roots.add(entry);
        } else {
          TagNode parent = byGuid.get(parentId);
          if (parent == null) {
            parent = new TagNode(parentId, -1);
            byGuid.put(parentId, parent);
          }
          if (parent.children == null) {
            parent.children = new ArrayList<TagNode>(1);
          }
          parent.children.add(entry);
        }
      }
      rootNodes = roots;
      nodesByGuid = byGuid;
    }
    LOG.info(TextHelpers.newBuilderWith("Time to build tag tree: ").append(System.currentTimeMillis() - start).toString(), null);
  }

  /**
   * Looks up the guid here, then recursively through the linked tree; returns null whenever this
   * tree is not grouped.
   */
  private TagNode findNode(String guid) {
    TagNode node = null;
    if (grouped) {
      node = nodesByGuid.get(guid);
      if (node == null && linkedTree != null) {
        node = linkedTree.findNode(guid);
      }
    }
    return node;
  }

  /**
   * Closes and drops the child and linked trees and resets the position. This tree's own cursor
   * and any pending tree are kept.
   */
  public void clearSubTrees() {
    if (childTree != null) {
      childTree.close();
      childTree = null;
    }
    if (linkedTree != null) {
      linkedTree.close();
      linkedTree = null;
    }
    usingLinked = false;
    this.position = -1;
  }

  /**
   * Releases this cursor and every subtree, including the pending one. Column getters need a new
   * setCursor before use again.
   */
  public void close() {
    if (cursor != null) {
      cursor.close();
      cursor = null;
    }
    if (childTree != null) {
      childTree.close();
      childTree = null;
    }
    if (linkedTree != null) {
      linkedTree.close();
      linkedTree = null;
    }
    if (pendingTree != null) {
      pendingTree.close();
      pendingTree = null;
    }
    this.position = -1;
  }

  /**
   * Makes the tree from loadTagTree the active child tree, closing the previous one first. With
   * nothing pending, the child tree becomes null.
   */
  public void advanceToPending() {
    if (childTree != null) {
      childTree.close();
    }
    childTree = pendingTree;
    pendingTree = null;

    this.position = -1;
  }

  /**
   * Counts children of the node at the current position. The count comes from the linked tree when
   * the row came from there, from visibleNodes when no child tree is active, and otherwise from a
   * lookup of the current row's guid. It needs a prior successful moveToPosition; ungrouped it is
   * always 0.
   */
  public int getChildCount() {
    int childCount = 0;
    if (grouped) {
      if (usingLinked) {
        childCount = linkedTree.getChildCount();
      } else {
        List<TagNode> children = null;
        if (childTree == null) {
          children = visibleNodes.get(this.position).children;
        } else {
          TagNode node = nodesByGuid.get(getGuid());
          if (node != null) {
            children = node.children;
          }
        }
        if (children != null) {
          childCount = children.size();
        }
      }
    }
    return childCount;
  }

  public int getCount() {
    int count = 0;
    if (grouped) {
      if (childTree != null) {
        // If we're showing a tree and we don't have a selected node (and possible
        // linked subtree) then we show the count for the selected tree.  Otherwise
        // we show the visible node count.
        if (linkedTree != null && linkedTree.selectedNode != null) {
          return linkedTree.getCount();
        } else if (selectedNode == null) {
          return childTree.getCount();
        }
      }
      count = visibleNodes == null ? 0 : visibleNodes.size();
    } else {
      // Ungrouped, the count is the stored offset, not the cursor's row count.
      count = countOffset;
    }
    return count;
  }

  // Column indexes of the tag cursor.
  static final int  tv_id_INDEX              = 0;
  static final int  tv_name_INDEX            = 1;
  /**
   * buildTree reads columns 2 and 3 by literal index, so the guid and parent guid positions must
   * stay in step with it.
   */
  static final int  tv_guid_INDEX            = 2;
  static final int  tv_parent_guid_INDEX     = 3;
  static final int  tv_sort_weight_INDEX     = 4;
  static final int  tv_subtitle_INDEX        = 5;

  /**
   * Each column getter reads the row the cursor was last moved to, delegating to the linked tree
   * when moveToPosition resolved the row there.
   */
  public int getRowId() {
    if (usingLinked) {
      return linkedTree.getRowId();
    }
    return cursor.getInt(tv_id_INDEX);
  }

  public String getGuid() {
    if (usingLinked) {
      return linkedTree.getGuid();
    }
    return cursor.getString(tv_guid_INDEX);
  }

  public String getName() {
    if (usingLinked) {
      return linkedTree.getName();
    }
    return cursor.getString(tv_name_INDEX);
  }

  public int getSortWeight() {
    if (usingLinked) {
      return linkedTree.getSortWeight();
    }
    return cursor.getInt(tv_sort_weight_INDEX);
  }

  public String getSubtitle() {
    if (usingLinked) {
      return linkedTree.getSubtitle();
    }
    return cursor.getString(tv_subtitle_INDEX);
  }

  /**
   * Unlike the other getters, this tolerates a missing linked tree or cursor; with no cursor it
   * returns null.
   */
  public String getParentGuid() {
    if (usingLinked && linkedTree != null) {
      return linkedTree.getParentGuid();
    }
    return cursor == null ? null : cursor.getString(tv_parent_guid_INDEX);
  }

  /**
   * Returns the selected tag's name, preferring the linked tree's selection when it has one. It
   * moves to the selected row and back, so the current row is unchanged; with no selection it
   * returns null.
   */
  public String getSelectedParentName() {
    if (linkedTree != null && linkedTree.selectedNode != null) {
      return linkedTree.getSelectedParentName();
    }
    String parentName = null;
    if (selectedNode == null) {
      return null;
    }
    int pos = cursor.getPosition();
    if (cursor.moveToPosition(selectedNode.position)) {
      parentName = cursor.getString(tv_name_INDEX);
      cursor.moveToPosition(pos);
    }
    return parentName;
  }

  /**
   * Builds an entry from the guid's row in this cursor, falling back to the linked tree only when
   * the guid is unknown here. The finally block restores the cursor even if reading a column
   * throws.
   */
  public TagNoteCountList.NotebookEntry getTagInfo(String guid) {
    TagNoteCountList.NotebookEntry info = null;
    if (guid != null && nodesByGuid != null) {
      TagNode node = nodesByGuid.get(guid);
      if (node != null) {
        if (cursor == null) {
          return null;
        }
        int pos = cursor.getPosition();
        if (cursor.moveToPosition(node.position)) {
          try {
            // Reads the row just moved to directly from this tree's cursor.
            info = new TagNoteCountList.NotebookEntry(cursor.getString(tv_name_INDEX), cursor.getString(tv_guid_INDEX),
                cursor.getInt(tv_sort_weight_INDEX), cursor.getString(tv_parent_guid_INDEX));
          } finally {
            // A saved position of -1 (before the first row) is not restored, leaving the cursor on
            // the looked-up row.
            if (pos >= 0) {
              cursor.moveToPosition(pos);
            }
          }
        }
      } else if (linkedTree != null) {
        info = linkedTree.getTagInfo(guid);
      }
    }
    return info;
  }

  /**
   * True if we're not in a tree (either because it wasn't requested, or there are
   * no parent tags) or if we hit the root.  This is different from isFirst and isLast.
   */
  public boolean isAtRoot() {
    boolean isAtRoot = true;
    if (grouped) {
      // Grouped, the root is reached only when nothing is selected here and the linked tree, if
      // any, is also at its root.
      isAtRoot = selectedNode == null && (linkedTree == null || linkedTree.isAtRoot());
    }
    return isAtRoot;
  }

  /**
   * Grouped, this compares the visible-level index rather than the cursor row, deferring to the
   * linked tree when it holds a selection.
   */
  public boolean isFirst() {
    if (grouped) {
      if (linkedTree != null && linkedTree.selectedNode != null) {
        return linkedTree.isFirst();
      }
      return position == 0;
    }
    return cursor.isFirst();
  }

  public boolean isLast() {
    if (grouped) {
      if (childTree != null) {
        // If we're showing a tree and we don't have a selected node (and possible
        // linked subtree) then we show that children of the selected tree.
        // Otherwise we show the visible nodes.
        if (selectedNode == null) {
          if (linkedTree == null || linkedTree.selectedNode == null) {
            return childTree.isLast();
          }
        }
      }
      if (linkedTree != null && linkedTree.selectedNode != null) {
        return linkedTree.isLast();
      }
      // Example: with three visible nodes, index 2 is the last.
      return (visibleNodes.size() - 1) == this.position;
    }
    return cursor.isLast();
  }

  public boolean hasCursor() {
    return cursor != null;
  }

  /**
   * Runs searchTags on the account's tag provider while holding a lock on that provider, and parks
   * the result as pendingTree, closing any earlier pending tree. It is not shown until
   * advanceToPending runs.
   */
  public void loadTagTree(AbstractAccount account, String selectedTagGuid, boolean parentsOnly) throws Exception {
    TagUtil tagContent = account.getTagProvider();
    synchronized (tagContent) {
      TagTreeCursor tree = tagContent.searchTags(selectedTagGuid, 1, parentsOnly, false);
      if (pendingTree != null) {
        pendingTree.close();
      }
      pendingTree = tree;
    }
  }

  /**
   * Maps an index in the current visible level to a cursor row and moves there. With a child tree
   * active and nothing selected, the index is resolved in the child tree and its guid is looked up
   * here or in the linked tree. A row found only in the linked tree sets usingLinked and moves
   * that tree instead. Out-of-range indexes and unknown guids return false.
   */
  public boolean moveToPosition(int position) {
    if (this.position == position) {
      return true;
    }
    // Cleared before any lookup, so a failed move leaves no stale position or linked routing
    // behind.
    this.position = -1;
    this.usingLinked = false;

    int curPos = -1;
    boolean result = false;
    if (grouped) {
      if (childTree == null) {
        if (position < 0 || position >= visibleNodes.size()) {
          return false;
        }
        curPos = visibleNodes.get(position).position;
      } else {
        if (selectedNode != null) {
          if (position < 0 || position >= visibleNodes.size()) {
            return false;
          }
          curPos = visibleNodes.get(position).position;
        } else {
          if (linkedTree != null && linkedTree.selectedNode != null) {
            usingLinked = true;
            return linkedTree.moveToPosition(position);
          }
          if (!childTree.moveToPosition(position)) {
            return false;
          }
          String  guid = childTree.getGuid();
          if (guid == null) {
            return false;
          }
          TagNode node = nodesByGuid.get(guid);
          if (node == null) {
            if (linkedTree != null) {
              node = linkedTree.findNode(guid);
            }
            if (node == null) {
              return false;
            } else {
              usingLinked = true;
              return linkedTree.moveToPosition(node.position);
            }
          }
          curPos = node.position;
        }
      }
    } else {
      // Flat mode uses the index as the cursor row directly.
      curPos = position;
    }

    if (cursor != null && cursor.moveToPosition(curPos)) {
      result = true;
      if (!usingLinked) {
        this.position = position;
      }
    }
    if (!result) {
      TextHelpers.logIntMessageDetail("cursor could not be moved to pos:", position, LOG, null);
    }

    return result;
  }

  /**
   * Debug-logs a node and each of its children with their names, moving the cursor to each row and
   * then back to where it was.
   */
  public void logNode(String nodeGuid) {
    if (nodesByGuid != null) {
      TagNode node = nodesByGuid.get(nodeGuid);
      if (node != null) {
        int pos = cursor.getPosition();
        cursor.moveToPosition(node.position);
        LOG.debug(node + " name=" + getName(), null);
        if (node.children != null) {
          for (TagNode child : node.children) {
            cursor.moveToPosition(child.position);
            LOG.debug(child + " name=" + getName(), null);
          }
        }
        cursor.moveToPosition(pos);
      }
    }
  }

  /**
   * Sets the count getCount reports when the tree is not grouped.
   */
  public void setCountOffset(int offset) {
    this.countOffset = offset;
  }

  /**
   * A new cursor drops the selection and rebuilds the tree when grouped. visibleNodes is reset
   * to the roots of the new tree.
   */
  public void setCursor(Cursor cursor) {
    this.cursor = cursor;
    this.selectedNode = null;
    if (grouped) {
      buildTree();
      this.visibleNodes = this.rootNodes;
    }
    this.position = -1;
  }

  /**
   * Switching to grouped rebuilds the tree from the current cursor and shows its roots; switching
   * off drops the tree maps and the selection. Setting the current value again does nothing.
   */
  public void setGrouped(boolean grouped) {
    if (grouped != this.grouped) {
      if (grouped) {
        this.selectedNode = null;
        this.nodesByGuid = null;
        buildTree();
        this.visibleNodes = this.rootNodes;
      } else {
        this.selectedNode = null;
        this.nodesByGuid = null;
        this.rootNodes = null;
      }
      this.position = -1;
      this.grouped = grouped;
    }
  }

  public void setSelectedTag(TagNoteCountList.NotebookEntry tag) {
    // Compares a TagNode with a TagNoteCountList.NotebookEntry.
    if (selectedNode != null && selectedNode.equals(tag)) {
      return;
    }
    // Null clears the selection here and in the linked tree, and shows the roots.
    if (tag == null) {
      selectedNode = null;
      visibleNodes = rootNodes;
      if (linkedTree != null) {
        linkedTree.setSelectedTag(null);
      }
    } else {
      // Needs the tree to be grouped, since nodesByGuid is only built then. A guid absent here
      // goes to the linked tree, and this tree keeps its current visible nodes.
      selectedNode = nodesByGuid.get(tag.guid);
      if (selectedNode == null && linkedTree != null) {
        linkedTree.setSelectedTag(tag);
      } else {
        if (linkedTree != null) {
          linkedTree.setSelectedTag(null);
        }
        // A leaf has null children, which makes visibleNodes null. An unknown guid shows the roots.
        visibleNodes = selectedNode == null ? rootNodes : selectedNode.children;
      }
    }
    // Any selection change resets the position, so the next moveToPosition always performs a real
    // move.
    this.position = -1;
  }
}
