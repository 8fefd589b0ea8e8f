// Script that the note editor loads; the editor needs no behaviour of its own.
