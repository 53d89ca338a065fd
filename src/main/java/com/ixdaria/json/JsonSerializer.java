package com.ixdaria.json;

import com.ixdaria.cardgame.CardGameKeyedObjectFactory;

/**
 * Turns objects into JSON text and back, with a fresh archiver or unarchiver for each call.
 */
public class JsonSerializer {

    private CardGameKeyedObjectFactory objectFactory;
    private JsonUnarchiverDelegate jsonUnarchiverDelegate;

    public String serialize(Object object) {
        JsonArchiver archiver = new JsonArchiver();
        archiver.encodeRootObject(object);
        return archiver.toString();
    }

    /**
     * The JSON value (a JsonObject for a Codable) to embed in a message's parameters.
     */
    public Object serializeToJson(Object object) {
        JsonArchiver archiver = new JsonArchiver();
        archiver.encodeRootObject(object);
        return archiver.getRootJson();
    }

    public <T> T deserialize(String json) {
        return createUnarchiver().decode(json);
    }

    public <T> T deserializeJson(Object json) {
        return createUnarchiver().decodeJson(json);
    }

    protected JsonUnarchiver createUnarchiver() {
        JsonUnarchiver unarchiver = new JsonUnarchiver();
        if (objectFactory != null) {
            unarchiver.setObjectFactory(objectFactory);
        }
        unarchiver.setJsonUnarchiverDelegate(jsonUnarchiverDelegate);
        return unarchiver;
    }

    public void setObjectFactory(CardGameKeyedObjectFactory objectFactory) {
        this.objectFactory = objectFactory;
    }

    public void setJsonUnarchiverDelegate(JsonUnarchiverDelegate jsonUnarchiverDelegate) {
        this.jsonUnarchiverDelegate = jsonUnarchiverDelegate;
    }
}
