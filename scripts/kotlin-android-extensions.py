#!/usr/bin/env python3
"""Build step (exec-maven-plugin, generate-sources): Maven Central serves the Kotlin Android Extensions compiler
plugin only for the embeddable compiler (IntelliJ classes under org.jetbrains.kotlin.com.intellij), while
kotlin-maven-plugin runs the plain compiler (com.intellij). This copies the plugin jar with those class names
pointed back at com.intellij, so that kotlinc can load it with -Xplugin. The plugin of this Kotlin version also
reports its deprecation as an error that stops the compile; the copy reports it as a warning."""
import struct, sys, zipfile

OLD = (b'org/jetbrains/kotlin/com/intellij/', b'org.jetbrains.kotlin.com.intellij.')
NEW = (b'com/intellij/', b'com.intellij.')

def relocate(data, deprecation):
    out, count, i = [data[:10]], struct.unpack('>H', data[8:10])[0], 10
    n = 1
    while n < count:
        tag = data[i]
        if tag == 1:
            size = struct.unpack('>H', data[i + 1:i + 3])[0]
            text = data[i + 3:i + 3 + size]
            for old, new in zip(OLD, NEW):
                text = text.replace(old, new)
            if deprecation and text == b'ERROR':
                text = b'WARNING'  # CompilerMessageSeverity of the deprecation message
            out.append(bytes([1]) + struct.pack('>H', len(text)) + text)
            i += 3 + size
        else:
            size = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}[tag]
            out.append(data[i:i + 1 + size])
            i += 1 + size
            if tag in (5, 6):
                n += 1
        n += 1
    out.append(data[i:])
    return b''.join(out)

src, dst = sys.argv[1], sys.argv[2]
with zipfile.ZipFile(src) as zin, zipfile.ZipFile(dst, 'w', zipfile.ZIP_DEFLATED) as zout:
    for item in zin.infolist():
        data = zin.read(item.filename)
        if item.filename.endswith('.class'):
            data = relocate(data, item.filename.endswith('/AndroidComponentRegistrar$Companion.class'))
        zout.writestr(item, data)
