package com.bravimex.weather.core.service.model;

import com.b.a.a.d_2;
import com.b.a.a.g;
import com.b.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

/**
 * Mapper for Certificate; parse walks one JSON object and hands each key to parseField.
 */
public final class Certificate$$JsonObjectMapper extends JsonMapper<Certificate> {
  @Override
  public Certificate parse(g jsonParser) throws IOException {
    Certificate instance = new Certificate();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    // Input that is not an object yields null, not an empty Certificate, so callers must check for
    // null.
    if (jsonParser.c() != j.START_OBJECT) {
      jsonParser.b();
      return null;
    }
    // Each pass reads a field name and then its value; keys that parseField does not know are
    // passed over, so extra server fields are ignored.
    while (jsonParser.a() != j.END_OBJECT) {
      String fieldName = jsonParser.d();
      jsonParser.a();
      parseField(instance, fieldName, jsonParser);
      jsonParser.b();
    }
    return instance;
  }

  @Override
  public void parseField(Certificate instance, String fieldName, g jsonParser) throws IOException {
    // Key matching is exact and case-sensitive.
    if ("sessionId".equals(fieldName)) {
      instance.setSessionId(jsonParser.a((String) null));
    } else if ("uuid".equals(fieldName)) {
      instance.setUuid(jsonParser.a((String) null));
    }
  }

  @Override
  public void serialize(Certificate object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
    // A null field is still written as the key with a JSON null, so the output always has both
    // keys.
    if (object.getSessionId() != null) {
      jsonGenerator.a("sessionId", object.getSessionId());
    } else  {
      jsonGenerator.a("sessionId");
      jsonGenerator.e();
    }
    if (object.getUuid() != null) {
      jsonGenerator.a("uuid", object.getUuid());
    } else  {
      jsonGenerator.a("uuid");
      jsonGenerator.e();
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
