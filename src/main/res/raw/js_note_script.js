// Script that the note view loads; the viewer needs no behaviour of its own.
