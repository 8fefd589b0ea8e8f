attribute vec4 Position;
attribute vec2 textureCoord;
uniform mat4 ModelViewProjection;
varying vec2 vTexCoord;
void main() {
    gl_Position = ModelViewProjection * Position;
    vTexCoord = textureCoord;
}
