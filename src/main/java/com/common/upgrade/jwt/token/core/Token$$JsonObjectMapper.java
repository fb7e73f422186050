/*
 * Converts a Token to and from a JSON object holding a single "jwt" string, using Jackson's
 * streaming parser and generator; parse steps through the object's fields and passes each to
 * parseField, while serialize always writes the key, as an explicit null when it is unset.
 */
package com.common.upgrade.jwt.token.core;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Token$$JsonObjectMapper extends JsonMapper<Token> {

  @Override
  public Token parse(JsonParser jsonParser) throws IOException {
    Token object = new Token();
    // A parser that has not been advanced yet has no current token, so it is stepped once before
    // the START_OBJECT check.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // Any input that is not an object (an array, a scalar or a JSON null) is skipped whole and
      // yields null rather than an empty Token.
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(object, fieldName, jsonParser);
      // Skips the nested content of unknown fields so the loop resumes at the next field name; on
      // scalar values it does nothing.
      jsonParser.skipChildren();
    }
    return object;
  }

  @Override
  public void parseField(Token object, String fieldName, JsonParser jsonParser) throws IOException {
    if ("jwt".equals(fieldName)) {
      object.setJwt(jsonParser.getValueAsString((String) null));
    }
  }

  @Override
  public void serialize(Token object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getJwt() != null) {
      jsonGenerator.writeStringField("jwt", object.getJwt());
    } else {
      jsonGenerator.writeFieldName("jwt");
      jsonGenerator.writeNull();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
