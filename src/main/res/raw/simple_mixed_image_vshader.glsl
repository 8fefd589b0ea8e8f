attribute vec4 Position;
attribute vec2 TextureCoord;
uniform mat4 Projection;
uniform mat4 ModelView;
varying vec2 vTexCoord;
void main() {
    gl_Position = Projection * ModelView * Position;
    vTexCoord = TextureCoord;
}
