precision mediump float;
uniform int IsTexture;
uniform sampler2D Sampler;
uniform vec4 Color;
varying vec2 vTexCoord;
void main() {
    gl_FragColor = IsTexture != 0 ? texture2D(Sampler, vTexCoord) * Color.a : Color;
}
