package com.ixneren.common.android;

/**
 * The authors of the apps that show the house ads. An author's name is the utm_source of the
 * referrer that an offer's store link carries; the maker's own apps also name the ads medium.
 */
public class ClientAuthors {

  public static class Author {
    private final String name;
    private final boolean usesAdsMedium;

    public Author(String name, boolean usesAdsMedium) {
      this.name = name;
      this.usesAdsMedium = usesAdsMedium;
    }

    public String getName() {
      return name;
    }

    public boolean usesAdsMedium() {
      return usesAdsMedium;
    }
  }

  private static final Author IXNEREN = new Author("IxnerenAds", true);

  /**
   * The maker's apps (com.ixneren.*) are IXNEREN; any other app is named by its package.
   */
  public static Author getAuthor(String packageName) {
    return packageName.startsWith("com.ixneren.") ? IXNEREN : new Author(packageName, false);
  }
}
