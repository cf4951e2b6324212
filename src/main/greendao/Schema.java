/*
 * Describes the local database as a greenDAO schema at version 1, then generates its Java classes.
 * Most entities come from the entity helper, which gives each one a Long id key. BibleBook,
 * BibleChapter and BibleVerse are added directly and declare their own primary keys. Relations are
 * declared only after both ends exist, because addToOne and addToMany take the target Entity
 * object. The output folder is created and code is generated only once every entity is defined.
 */
import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Property;

/**
 * The greenDAO schema of the local store. The build runs this file with greenDAO's generator,
 * which writes the entities, their DAOs, DaoMaster and DaoSession into the folder given as the
 * first argument.
 */
public class GreenDaoSchema {

    public static void main(String[] args) throws Exception {
        // The version number becomes the database schema version in the generated DaoMaster. The
        // second argument is the package for entities and DAOs that don't set their own.
        org.greenrobot.greendao.generator.Schema schema =
                new org.greenrobot.greendao.generator.Schema(1, "com.mindorks.framework.mvp.data.db.model");

        Entity artistCategory = entity(schema, "ArtistCategory");
        artistCategory.addBooleanProperty("hidden");
        artistCategory.addIntProperty("sort");

        Entity artist = entity(schema, "Artist");
        artist.addStringProperty("name");
        artist.addStringProperty("shortName");
        artist.addStringProperty("oneword");
        artist.addStringProperty("description");
        artist.addStringProperty("artLarge");
        artist.addStringProperty("artMedium");
        artist.addBooleanProperty("hidden");
        artist.addBooleanProperty("stared");
        // In greenDAO a notNull property becomes a primitive field and a NOT NULL column; the
        // other Boolean properties stay boxed and nullable.
        artist.addBooleanProperty("invertedOrder").notNull();
        // getProperty returns the Property built for this column, which the relation below needs
        // as its foreign key.
        Property artistCategoryId = artist.addLongProperty("artistCategoryId").getProperty();
        // Gives each ArtistCategory an artistList holding the Artists whose artistCategoryId
        // equals the category's id.
        artistCategory.addToMany(artist, artistCategoryId, "artistList");

        Entity album = entity(schema, "Album");
        album.addStringProperty("name");
        album.addIntProperty("albumCategoryId");
        album.addIntProperty("schoolAlbumTypeId");
        album.addIntProperty("bbnSchoolAlbumTypeId");
        album.addBooleanProperty("stared");
        // Album gets an Artist reference resolved through artistId; Artist is already defined
        // above, so its Entity is available here.
        album.addToOne(artist, album.addLongProperty("artistId").getProperty());

        Entity downloadableItem = entity(schema, "DownloadableItem");
        // DownloadableItem and its DAO are generated into the download package instead of the
        // schema's default package.
        downloadableItem.setJavaPackage("com.mindorks.framework.mvp.download");
        downloadableItem.setJavaPackageDao("com.mindorks.framework.mvp.download");
        downloadableItem.addLongProperty("songId");
        downloadableItem.addLongProperty("downloadId").notNull();
        downloadableItem.addStringProperty("itemDownloadUrl");
        downloadableItem.addIntProperty("itemDownloadPercent").notNull();
        downloadableItem.addLongProperty("lastEmittedDownloadPercent");
        // Stored as an integer column; the converter class named here maps between that column and
        // the DownloadingStatus type held in the entity.
        downloadableItem.addIntProperty("downloadingStatus").customType(
                "com.mindorks.framework.mvp.download.DownloadingStatus",
                "com.mindorks.framework.mvp.download.DownloadingStatus.Converter");
        downloadableItem.addStringProperty("downPath");
        downloadableItem.addStringProperty("fileName");

        Entity song = entity(schema, "Song");
        song.addStringProperty("albumName");
        song.addStringProperty("albumtitle");
        song.addStringProperty("artistName");
        song.addIntProperty("bookId");
        song.addIntProperty("bookType");
        song.addIntProperty("chapterId");
        song.addLongProperty("duration");
        song.addStringProperty("lrc");
        song.addStringProperty("path");
        song.addStringProperty("wx");
        song.addStringProperty("size");
        song.addStringProperty("title");
        song.addStringProperty("textContent");
        song.addStringProperty("time");
        song.addLongProperty("lastplaytime");
        song.addLongProperty("updatedAt");
        // Song points to Album, Artist and DownloadableItem through three Long foreign-key
        // columns, so all three entities must be defined before these calls.
        song.addToOne(album, song.addLongProperty("albumId").getProperty());
        song.addToOne(artist, song.addLongProperty("artistId").getProperty());
        song.addToOne(downloadableItem, song.addLongProperty("downloadableItemId").getProperty());

        entity(schema, "AlbumCategory");
        entity(schema, "Book");
        entity(schema, "BookCategory");
        entity(schema, "GoldenBibleCategory");
        entity(schema, "GoldenBibleVerse");
        entity(schema, "SearchHistory");

        Entity chapter = entity(schema, "Chapter");
        chapter.addLongProperty("bookId");
        chapter.addLongProperty("updatedAt");

        entity(schema, "BibleVerseFavrite").addLongProperty("updatedAt");

        // Added without the helper, so its only key is the explicit _id property below.
        Entity bibleBook = schema.addEntity("BibleBook");
        bibleBook.addLongProperty("_id").primaryKey();

        Entity bibleChapter = schema.addEntity("BibleChapter");
        bibleChapter.addLongProperty("Z_PK").primaryKey();
        bibleChapter.addIntProperty("ZBOOKID");
        bibleChapter.addIntProperty("ZCHAPTERID");

        Entity bibleVerse = schema.addEntity("BibleVerse");
        bibleVerse.addLongProperty("_id").primaryKey();
        bibleVerse.addIntProperty("book");
        bibleVerse.addIntProperty("chapter");
        bibleVerse.addIntProperty("verse");
        bibleVerse.addStringProperty("con");
        bibleVerse.addStringProperty("conEn");
        bibleVerse.addStringProperty("conEsv");

        // A run without arguments throws ArrayIndexOutOfBoundsException here. The folder is
        // created first because the generator expects an existing output directory.
        new java.io.File(args[0]).mkdirs();
        new DaoGenerator().generateAll(schema, args[0]);
    }

    /** An entity whose key is a Long "id". */
    private static Entity entity(org.greenrobot.greendao.generator.Schema schema, String name) {
        Entity entity = schema.addEntity(name);
        entity.addIdProperty();
        return entity;
    }
}
