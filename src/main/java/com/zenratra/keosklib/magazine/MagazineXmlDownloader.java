/*
 * Downloads a magazine's content XML with a POST request, parses it with Simple XML into
 * MagazineContent, and stores the raw bytes in the magazine table. The base downloader hands the
 * response stream to deserializeFromInputStream. That method buffers the bytes, parses them, links
 * the content boxes, then inserts or updates the database row keyed by the magazine id.
 * CustomEnumMatcher adds four enum transforms to the Persister so enum-typed values are read
 * through each enum's get method, with every other type passed to the boolean matcher.
 * MagazineDownload reuses the matcher to parse the XML found in a downloaded zip.
 */
package com.zenratra.keosklib.magazine;

import android.content.Context;

import com.zenratra.keosklib.XmlModel;
import com.zenratra.keosklib.database.DatabaseManager;
import com.zenratra.keosklib.database.interfaces.MagazineInterface;
import com.zenratra.keosklib.download.AbstractXmlDownloader;
import com.zenratra.keosklib.serverapi.AbstractGenericAPICall;
import com.zenratra.keosklib.util.CustomBooleanMatcher;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Util;

import database.Magazine;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.Transform;

public class MagazineXmlDownloader extends AbstractXmlDownloader<MagazineContent> implements XmlModel {

    /**
     * Maximum age of the cached content file, passed to the base downloader, which decides the
     * unit.
     */
    private static final int CONTENT_XML_MAX_CACHE_FILE_AGE = 300;
    private final Serializer mXmlSerializer;
    private final MagazineInterface mMagazineInterface;

    /**
     * Sends the access type as a parameter name with an empty value. Calling again with a
     * different type adds another parameter rather than replacing the earlier one.
     */
    public void setMagazineAccessType(String magazineAccesType) {
        getPutParameters().put(magazineAccesType , "");
    }

    public MagazineXmlDownloader (File directoryForCacheFile, Context context, String magazineId) {
        super(directoryForCacheFile, CONTENT_XML_MAX_CACHE_FILE_AGE, false);
        // The custom matcher is what lets the Persister turn attribute text into the magazine enum
        // types.
        mXmlSerializer = new Persister(new CustomEnumMatcher());
        // Parameters go in the POST body. The magazine id selects which content XML is returned,
        // and vn and d are fixed values sent with every request.
        setPutParamDataType(AbstractGenericAPICall.PutParamDataType.POST);
        getPutParameters().put("mag_un_id", magazineId);
        getPutParameters().put("vn", "1.4.08");
        getPutParameters().put("d", "2");
        // DAO used by insertIntoDatabase to store the parsed result.
        mMagazineInterface = DatabaseManager.getInstance().getDAOFactory().getMagazineDAO(context);
    }

    @Override
    protected MagazineContent deserializeFromInputStream(InputStream input) throws Exception {
        // Reads the whole response into memory so the same bytes can be logged, parsed and stored
        // in the database.
        byte[] bytes = Util.readBytes(input);
        Log.d(getClass().getSimpleName(), "magazine xml: " + new String(bytes));
        ByteArrayInputStream is = new ByteArrayInputStream(bytes);
        // The third argument is Simple XML's strict flag. With false, elements or attributes that
        // have no matching field are ignored instead of failing the parse.
        MagazineContent magazineContent = mXmlSerializer.read(MagazineContent.class, is, false);
        // Must run before the content is returned or stored so callers get boxes already linked.
        magazineContent.setUpContentBoxRelations();
        // The CRC arrives as text. A non-numeric or missing value makes Long.parseLong throw, so
        // nothing is stored and the exception reaches the caller.
        insertIntoDatabase(magazineContent.getMagId(), magazineContent.getOwnerId(), magazineContent.getPageCount(), magazineContent.getGroupId(), Long.parseLong(magazineContent.getCrc()),bytes);
        is.close();
        return magazineContent;
    }

    /**
     * Insert-or-update by magazine id. An existing row is rewritten only when the checksum
     * differs: a stored 123 with a new 123 is left untouched, while a new 456 replaces data,
     * group, owner and page count. A missing row is inserted with 0 as the last value.
     */
    private void insertIntoDatabase(String magId, int ownerId, int pageCount, int groupId, long crc, byte[] bytes){
        Magazine magInterface = mMagazineInterface.select(magId);
        if (magInterface != null){
            if(crc!= magInterface.getChecksum()){
                mMagazineInterface.update(crc, groupId, magId, bytes, ownerId, pageCount);
            }
        }else {
            mMagazineInterface.insert(crc, groupId, magId, bytes, ownerId, pageCount, 0);
        }
    }

    /**
     * Compares the requested class by identity against each of the four enum types. Any other type
     * falls through to CustomBooleanMatcher.
     */
    public static class CustomEnumMatcher extends CustomBooleanMatcher{

        @Override
        public Transform<?> match(Class type) throws Exception {
            if(type==MagazineSettings.AnimationType.class){
                return new AnimationTypeTransform();
            }
            if(type==MagazinePageObject.ObjectType.class){
                return  new ObjectTypeTransform();
            }
            if(type==MagazinePageObject.EffectType.class){
                return  new EffectTypeTransform();
            }
            if(type==MagazinePageObject.PlayerType.class){
                return new PlayerTypeTransform();
            }
            return super.match(type);
        }

    }

    /**
     * Each transform below reads through the enum's own get lookup and writes with toString. A
     * value written and read back only survives if get accepts what toString produces.
     */
    private static  class PlayerTypeTransform implements Transform<MagazinePageObject.PlayerType> {
        @Override
        public MagazinePageObject.PlayerType read(String value) throws Exception {
            return MagazinePageObject.PlayerType.get(value);
        }

        @Override
        public String write(MagazinePageObject.PlayerType value) throws Exception {
            return value.toString();
        }
    }

    private static  class EffectTypeTransform implements Transform<MagazinePageObject.EffectType> {
        @Override
        public MagazinePageObject.EffectType read(String value) throws Exception {
            return MagazinePageObject.EffectType.get(value);
        }

        @Override
        public String write(MagazinePageObject.EffectType value) throws Exception {
            return value.toString();
        }
    }

    private static class ObjectTypeTransform implements Transform<MagazinePageObject.ObjectType> {
        @Override
        public MagazinePageObject.ObjectType read(String value) throws Exception {
            return MagazinePageObject.ObjectType.get(value);
        }
        @Override
        public String write(MagazinePageObject.ObjectType value) throws Exception {
            return value.toString();
        }
    }

    private static class AnimationTypeTransform implements Transform<MagazineSettings.AnimationType>{

        @Override
        public MagazineSettings.AnimationType read(String value) throws Exception {
            return MagazineSettings.AnimationType.get(value);
        }

        @Override
        public String write(MagazineSettings.AnimationType value) throws Exception {
            return value.toString();
        }
    }
}
