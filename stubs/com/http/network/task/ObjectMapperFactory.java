// Stand-in for the app's HTTP library (com.http.network): the shared JSON mapper, backed by Jackson.
// Fields of any visibility map to JSON; unknown JSON properties are ignored.
package com.http.network.task;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;

public class ObjectMapperFactory {
    private static final JsonMapper MAPPER = new JsonMapper();

    public static JsonMapper getObjectMapper() {
        return MAPPER;
    }

    public static class JsonMapper extends ObjectMapper {
        JsonMapper() {
            configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
            setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);
            setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
            setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE);
            setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE);
        }

        public <T> T json2Model(String json, Class<T> type) throws IOException {
            return readValue(json, type);
        }

        public String model2JsonStr(Object model) {
            try {
                return writeValueAsString(model);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
