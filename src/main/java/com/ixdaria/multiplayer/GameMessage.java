package com.ixdaria.multiplayer;

import com.galroren.json.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * One message of the game protocol: a lower-case name ("chat", "table update"...), JSON parameters
 * and an optional binary payload. On the wire (TCP, both ways) a message is one frame: the length
 * of the UTF-8 header {"name":..., "parameters":{...}}, the header, the payload length and the
 * payload, lengths as 4-byte big-endian ints.
 */
public class GameMessage {
    private final String name;
    private final JsonObject parameterJson;
    private final byte[] payload;
    private ServerConnection serverConnection;

    public GameMessage(String name) {
        this(name, new JsonObject(), null);
    }

    public GameMessage(String name, JsonObject parameterJson) {
        this(name, parameterJson, null);
    }

    public GameMessage(String name, JsonObject parameterJson, byte[] payload) {
        this.name = name;
        this.parameterJson = parameterJson != null ? parameterJson : new JsonObject();
        this.payload = payload != null ? payload : new byte[0];
    }

    public void writeTo(DataOutputStream out) throws IOException {
        byte[] header = new JsonObject().put("name", name).put("parameters", parameterJson).toString().getBytes(StandardCharsets.UTF_8);
        out.writeInt(header.length);
        out.write(header);
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }

    public static GameMessage readFrom(DataInputStream in) throws IOException {
        byte[] header = new byte[in.readInt()];
        in.readFully(header);
        byte[] payload = new byte[in.readInt()];
        in.readFully(payload);
        JsonObject json = new JsonObject(new String(header, StandardCharsets.UTF_8));
        return new GameMessage(json.getString("name"), json.getJsonObject("parameters"), payload);
    }

    public byte[] toBytes() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            writeTo(new DataOutputStream(bytes));
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static GameMessage fromBytes(byte[] bytes) throws IOException {
        return readFrom(new DataInputStream(new ByteArrayInputStream(bytes)));
    }

    public String getName() {
        return name;
    }

    public JsonObject getParameterJson() {
        return parameterJson;
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * The connection the message arrived on (null for one made here).
     */
    public ServerConnection getServerConnection() {
        return serverConnection;
    }

    public void setServerConnection(ServerConnection serverConnection) {
        this.serverConnection = serverConnection;
    }

    @Override
    public String toString() {
        return name + " " + parameterJson;
    }
}
