// Build tool (run by the pom at generate-sources): turns sdk_config.json into the string resource
// sf_sdk_config, encrypted so that com.sf.sdk.util.AesUtils.decrypt reads it back. The key and IV are
// AesUtils' own, fetched from its private getKey()/getIv(); this tool holds none of its own.
// Usage: EncryptConfig <sdk_config.json> <out/values/sf_sdk_config.xml> <backend.port>

import android.util.Base64;

import com.sf.sdk.util.AesUtils;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class EncryptConfig {
    public static void main(String[] args) throws Exception {
        String text = Files.readString(Path.of(args[0])).replace("${backend.port}", args[2]);
        String json = new JSONObject(text).toString(); // checks the JSON and drops the layout
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesParam("getKey"), "AES"),
                new IvParameterSpec(aesParam("getIv")));
        String value = Base64.encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        Path out = Path.of(args[1]);
        Files.createDirectories(out.getParent());
        Files.writeString(out, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n"
                + "    <string name=\"sf_sdk_config\" translatable=\"false\">" + value + "</string>\n</resources>\n");
    }

    private static byte[] aesParam(String name) throws Exception {
        Method method = AesUtils.class.getDeclaredMethod(name);
        method.setAccessible(true);
        return (byte[]) method.invoke(null);
    }
}
