/*
 * Parses dotted version strings with an optional beta suffix after the first 'b', and orders them
 * numerically, part by part. equals, lessThan and greaterThan all go through compareTo, and
 * hashCode goes through toString.
 */
package com.galroren.app;

import com.galroren.util.StringUtil;

import java.util.List;

public class Version implements Comparable<Version> {

	private List<Integer> versionParts;
    private Version betaVersion;
    
	
	/**
	 * Everything after the first 'b' is parsed recursively as the beta version, so "1.2b3" becomes
	 * parts [1, 2] with beta version "3". A string without 'b' leaves betaVersion null.
	 */
	public Version(String version) {
        if (version.contains("b")) {
            String betaVersionStr = version.substring(version.indexOf('b') + 1);
            this.betaVersion = new Version(betaVersionStr);
            this.versionParts = StringUtil.splitAndParseInt(version.substring(0, version.indexOf('b')), "\\.");
        } else {
            this.versionParts = StringUtil.splitAndParseInt(version, "\\.");
        }
	}
	
	public int compareTo(Version version) {
		if (this.versionParts.size() == version.versionParts.size()) {
			for (int i = 0; i < this.versionParts.size(); i++) {
				if (this.versionParts.get(i) > version.versionParts.get(i)) {
					return 1;
				}
				
				if (this.versionParts.get(i) < version.versionParts.get(i)) {
					return -1;
				}
			}

            // This point is reached only when the lengths match and every part is equal. A beta
            // sorts below the same release without one, so 1.2b3 < 1.2, and two betas compare by
            // their own beta versions.
            if ((this.betaVersion != null) && (version.betaVersion != null)) {
                return this.betaVersion.compareTo(version.betaVersion);
            } else if (this.betaVersion != null) {
                return -1;
            } else if (version.betaVersion != null) {
                return 1;
            }
			
			return 0;
		} else {
			// When the lengths differ, the beta suffix is ignored. If the shared prefix ties, the
			// longer list is greater, so 1.2 < 1.2.0 and 1.2b1 < 1.2.0.
			if (this.versionParts.size() < version.versionParts.size()) {
				for (int i = 0; i < this.versionParts.size(); i++) {
					if (this.versionParts.get(i) > version.versionParts.get(i)) {
						return 1;
					}
					
					if (this.versionParts.get(i) < version.versionParts.get(i)) {
						return -1;
					}
				}
				
				return -1;
			} else {
				for (int i = 0; i < version.versionParts.size(); i++) {
					if (this.versionParts.get(i) > version.versionParts.get(i)) {
						return 1;
					}
					
					if (this.versionParts.get(i) < version.versionParts.get(i)) {
						return -1;
					}
				}
				
				return 1;
			}
		}
	}
	
	public boolean lessThan(Version otherVersion) {
        return (this.compareTo(otherVersion) < 0);
    }
	
	public boolean greaterThan(Version otherVersion) {
        return (this.compareTo(otherVersion) > 0);
    }

    public String toString() {
        if (this.betaVersion != null) {
            return StringUtil.collectionToDelimitedString(this.versionParts, ".", "", "") + "b" + this.betaVersion.toString();
        } else {
            return StringUtil.collectionToDelimitedString(this.versionParts, ".", "", "");
        }
    }

    /**
     * Versions that compare as 0 have the same parts and the same beta chain, so they print alike
     * and hash alike.
     */
    public int hashCode() {
        return toString().hashCode();
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        return (obj instanceof Version) && (compareTo((Version)obj) == 0);
    }
}
