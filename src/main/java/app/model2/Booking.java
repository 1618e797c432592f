/*
 * Carries a book-style record of twenty-seven public string fields between Android components. The
 * long constructor sets seventeen core fields, and writeToParcel sends them as one string array.
 * The Parcel constructor, reached through CREATOR, reads that array back by index. The other
 * fields are set only by setExtendedDetails and never enter the Parcel, so a copy rebuilt from a
 * Parcel has them null.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable book-style record. The seventeen core fields travel through a Parcel, as one
 * string array.
 */
public class Booking implements Parcelable {
    /**
     * Android looks up this static field by name when it unparcels a Booking. It hands the Parcel
     * to the Parcel constructor and uses newArray to build typed arrays.
     */
    public static final Parcelable.Creator CREATOR;
    public String title, subtitle, author, publisher, year, isbn, language,
            pageCount, edition, series, genre, summary, coverUrl, reference,
            format, binding, condition, zone, group, uniqueId, xref, sourceTag, workflow, sortKey, version, detailOne, detailTwo;

    static {
        CREATOR = new Parcelable.Creator() {
            public Booking createFromParcel(Parcel source) {
                return new Booking(source);
            }

            public Booking[] newArray(int s) {
                return new Booking[s];
            }
        };
    }

    /**
     * Sets only the seventeen core fields, the same ones writeToParcel sends. The extended fields
     * stay null until setExtendedDetails runs.
     */
    public Booking(String title, String subtitle, String author, String publisher,
                      String year, String isbn, String language, String pageCount, String edition,
                      String series, String genre, String summary, String coverUrl, String reference, String format,
                      String binding, String condition) {

        this.title = title;
        this.subtitle = subtitle;
        this.author = author;
        this.publisher = publisher;
        this.year = year;
        this.isbn = isbn;
        this.language = language;
        this.pageCount = pageCount;
        this.edition = edition;
        this.series = series;
        this.genre = genre;
        this.summary = summary;
        this.coverUrl = coverUrl;
        this.reference = reference;
        this.format = format;
        this.binding = binding;
        this.condition = condition;
    }

    /**
     * Leaves every field null, so writeToParcel would send an array of seventeen nulls.
     */
    public Booking() {
    }

    public Booking(Parcel parcel) {
        // The array length must equal the one written in writeToParcel (17). Otherwise
        // readStringArray cannot fill it with the parcelled strings.
        final String k[] = new String[17];
        parcel.readStringArray(k);

        // Indices follow the write order exactly; the extended fields come back null.
        title = k[0];
        subtitle = k[1];
        author = k[2];
        publisher = k[3];
        year = k[4];
        isbn = k[5];
        language = k[6];
        pageCount = k[7];
        edition = k[8];
        series = k[9];
        genre = k[10];
        summary = k[11];
        coverUrl = k[12];
        reference = k[13];
        format = k[14];
        binding = k[15];
        condition = k[16];
    }

    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    public void writeToParcel(Parcel p, int flags) {
        // Order here defines the wire layout: title is index 0 and condition is index 16.
        String k[] = new String[]{
                title, subtitle, author, publisher, year, isbn, language,
                pageCount, edition, series, genre, summary, coverUrl, reference, format, binding, condition};

        p.writeStringArray(k);

    }

    /**
     * Also overwrites reference and publisher, which are core fields, so those two new values do
     * cross a Parcel. The other ten values set here do not.
     */
    public void setExtendedDetails(String reference, String sourceTag, String workflow, String sortKey, String version, String uniqueId, String publisher, String xref, String group, String zone, String detailOne, String detailTwo) {
        this.reference = reference;
        this.sourceTag = sourceTag;
        this.workflow = workflow;
        this.sortKey = sortKey;
        this.version = version;
        this.publisher = publisher;
        this.xref = xref;
        this.uniqueId = uniqueId;
        this.group = group;
        this.zone = zone;
        this.detailOne = detailOne;
        this.detailTwo = detailTwo;
    }
}
