/*
 * Defines a token request as a Shape whose content is a TokenRequestBuilder, a GeometryBuilder
 * whose inherited field setters all go through one method typed to return the builder itself.
 */
package app.auth.token;

import app.lib.client.api.data.DataRecord;
import app.lib.client.api.data.shapes.Geometry;
import app.lib.client.api.data.shapes.Shape;
import app.lib.client.api.util.Polyline;

public class TokenRequest
extends Shape {
    public TokenRequest(Shape.ShapeBuilder builder, TokenRequestBuilder requestBuilder, byte[] data, byte[] signature) {
        super(builder, requestBuilder, data, signature);
    }

    public TokenRequestBuilder getBuilder() {
        // The cast throws ClassCastException if the Shape's content is not a TokenRequestBuilder.
        return (TokenRequestBuilder)super.getContent();
    }

    public static class TokenRequestBuilder
    extends Geometry.GeometryBuilder {
        @Override
        public Polyline set(String key, Object value) {
            return this.configure(key, value);
        }

        @Override
        public DataRecord setValue(String key, Object value) {
            return this.configure(key, value);
        }

        @Override
        public Geometry.GeometryBuilder setField(String key, Object value) {
            return this.configure(key, value);
        }

        @Override
        public TokenRequestBuilder clone() {
            return (TokenRequestBuilder)super.clone();
        }

        public TokenRequestBuilder configure(String key, Object value) {
            // This calls the superclass setField directly, because this.setField would re-enter
            // the override and recurse without end.
            return (TokenRequestBuilder)super.setField(key, value);
        }
    }

}
