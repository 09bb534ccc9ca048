/*
 * Identifies an image sender by id, address and port. equals compares only the common leading
 * bytes of the two addresses. compareTo orders by id, then by address bytes compared as signed
 * Java bytes (so 200, stored as -56, sorts before 10), then by port. hashCode hashes the id, the
 * address object and the port.
 */
package spx.net;

import java.net.InetAddress;

public class ImgSendMngrInfo {

  public int id;
  public InetAddress address;
  public int port;

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof ImgSendMngrInfo)) {
      return false;
    }

    ImgSendMngrInfo other = (ImgSendMngrInfo) that;
    if (id != other.id) {
      return false;
    }

    byte[] thisAddress = address.getAddress();
    byte[] otherAddress = other.address.getAddress();
    int minLength = thisAddress.length;
    if (otherAddress.length < minLength) {
      minLength = otherAddress.length;
    }
    for (int i = 0; i < minLength; ++i) {
      if (thisAddress[i] != otherAddress[i]) {
        return false;
      }
    }

    if (port != other.port) {
      return false;
    }
    return true;
  }

  public int compareTo(ImgSendMngrInfo other) {
    final int BEFORE = -1;
    final int EQUAL = 0;
    final int AFTER = 1;
    
    if (id < other.id) {
      return BEFORE;
    }
    if (id > other.id) {
      return AFTER;
    }

    byte[] thisAddress = address.getAddress();
    byte[] otherAddress = other.address.getAddress();
    int minLength = thisAddress.length;
    if (otherAddress.length < minLength) {
      minLength = otherAddress.length;
    }
    for (int i = 0; i < minLength; ++i) {
      if (thisAddress[i] < otherAddress[i]) {
        return BEFORE;
      } else if (thisAddress[i] > otherAddress[i]) {
        return AFTER;
      }
    }

    if (port < other.port) {
      return BEFORE;
    } else if (port > other.port) {
      return AFTER;
    }
    return EQUAL;
  }

  @Override
  public int hashCode() {
    int hash = 3;
    hash = 41 * hash + this.id;
    hash = 41 * hash + (this.address != null ? this.address.hashCode() : 0);
    hash = 41 * hash + this.port;
    return hash;
  }
}
