package app.model2;

/**
 * Mutable book description built through setters. The int fields default to 0 and the strings to
 * null until set.
 */
public class MenuEntry {
    /**
     * Fields are package-private, so classes in app.model2 can bypass the setters.
     */
    String title, subtitle, author, publisher, isbn, language, genre, summary, coverUrl, websiteUrl, category, series;
    /**
     * Year, volume and page count are ints, so callers must parse text before setting them.
     */
    int year, volume, pageCount;


    /**
     * Stored as given, with no format check.
     */
    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getGenre() {
        return genre;
    }

    public String getLanguage() {
        return language;
    }

    public String getCategory() {
        return category;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getYear() {
        return year;
    }

    public String getSeries() {
        return series;
    }

    public String getAuthor() {
        return author;
    }

    public int getVolume() {
        return volume;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getSummary() {
        return summary;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Any int is accepted, including zero or negative values.
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Stored as a plain int, with no range check.
     */
    public void setYear(int year) {
        this.year = year;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Stored as a plain int, with no range check.
     */
    public void setVolume(int volume) {
        this.volume = volume;
    }

}
