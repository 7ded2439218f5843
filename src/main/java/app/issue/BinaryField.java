/*
 * Reads a field's raw bytes from its bindings and decodes them with the value type's codec.
 * Missing bindings read as empty bytes, and null or empty bytes decode to EmptyValue.INSTANCE.
 */
package app.issue;

import org.almworks.util.Const;

final class BinaryField extends AbstractBinaryField {
  BinaryField(Artifact binding) {
    super(binding);
  }

  protected byte[] readBytes(IssueFields2 request, Bindings dataOfArtifactValue) {
    if(dataOfArtifactValue == null) {
      return Const.EMPTY_BYTES;
    } else {
      // The bytes are fetched from the bindings under the byte[] class key.
      return (byte[]) dataOfArtifactValue.get(byte[].class);
    }
  }

  @Override
  protected Object decode(LoadContext map, byte[] bytes) {
    return bytes == null || bytes.length == 0 ? EmptyValue.INSTANCE : this.getValueType().getCodec().decode(bytes);
  }

  protected Object read(IssueFields2 request, Bindings localCache) {
    return this.readBytes(request, localCache);
  }
}
