/*
 * Builds multi-page markup documents and runs the erase command on them. Applying it must strip
 * every page down to its background layer, including markup nested inside a layer node. Unapplying
 * must put the removed nodes back in their old places.
 */
package com.evernote.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evernote.skitchkit.models.SkitchDomArrowImpl;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomNodeImpl;
import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Erasing the markup of every page is one undoable step that leaves the background alone. */
@RunWith(RobolectricTestRunner.class)
public class ErasePagesCommandTest {

  @Test
  public void erasesEachPagesMarkupAndUndoPutsItBack() {
    SkitchMultipageDomDocument doc = new SkitchMultipageDomDocument();
    for (int i = 0; i < 2; i++) {
      SkitchDomDocument page = new SkitchDomDocument();
      // A new page already holds its background layer as its first child, so after one arrow is
      // added each page has two children.
      page.add(new SkitchDomArrowImpl());
      doc.addPage(page);
    }
    ErasePagesCommand erase = new ErasePagesCommand(doc);

    erase.apply();
    for (SkitchDomDocument page : doc.getPages()) {
      assertEquals(1, page.getChildren().size());
      // This compares identity, not equality: the one child left must be the page's own background
      // layer object.
      assertTrue(page.getChildren().get(0) == page.getBackgroundLayer());
    }

    erase.unapply();
    for (SkitchDomDocument page : doc.getPages()) {
      assertEquals(2, page.getChildren().size());
      // Index 1 shows the arrow is restored after the background, in its old order.
      assertTrue(page.getChildren().get(1) instanceof SkitchDomArrowImpl);
    }
  }

  @Test
  public void erasesTheMarkupInsideALayerToo() {
    SkitchDomDocument page = new SkitchDomDocument();
    SkitchDomNodeImpl layer = new SkitchDomNodeImpl(SkitchDomNode.TYPE_LAYER);
    // The arrow sits inside a layer node rather than directly on the page, so erasing must reach
    // into layers. Only the layer's children are checked, not whether the layer stays.
    layer.getChildren().add(new SkitchDomArrowImpl());
    page.add(layer);
    SkitchMultipageDomDocument doc = new SkitchMultipageDomDocument();
    doc.addPage(page);

    new ErasePagesCommand(doc).apply();

    assertEquals(0, layer.getChildren().size());
  }
}
