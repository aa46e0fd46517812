// Stands in for the media library's decoded metadata (what a metadata decoder returns).
package metadata

class DecodedMetadata
