/*
 * Holds slash-separated extension lists and Chinese operation titles, and answers questions about
 * files and operations from them. Most checks are case-insensitive substring tests of an extension
 * or type against one of the static lists, or exact matches of a title against a fixed set.
 * getEndName turns an action key into the uppercase extensions a file may have for that action,
 * and getTitleType maps operation titles onto those same action keys. getImageTextList picks an
 * operation list by file family, using the private getFileType to sort Word, Excel and PPT
 * extensions, and leaves out the title already in use. A single shared instance comes from
 * getInstance, and no call changes any field.
 */
package com.vallenia.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.vallenia.R;
import com.vallenia.bean.ImageTextBean;
import com.vallenia.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

public class FilesImageManager {
    /**
     * Single shared instance; volatile so the double-checked locking in getInstance hands other
     * threads a fully built object.
     */
    private static volatile FilesImageManager mInstance;
    /**
     * Each list below is dot-prefixed extensions joined by "/", and callers test them with
     * contains after changing case, so a query also matches inside a longer entry: ".doc" is found
     * in ".doc/.docx/.wps" both as ".doc" and inside ".docx".
     */
    public static String pdf=".pdf";
    public static String txt=".txt";
    public static String word=".doc/.docx/.wps";
    public static  String excel=".xls/.xlsx/.et";
    public static String ppt=".ppt/.pptx/.dps";
    public static String image=".jpg/.jpeg/.png/.bmp/.wmf/.tif/.gif/.emf/.ico/.heic";
    public static String html=".html";
    /**
     * The book list overlaps pdf and txt and includes .docx; getEndName removes one entry from it
     * per conversion target.
     */
    public static String book=".epub/.mobi/.txt/.pdf/.docx";
    public static String video=".mp4/.wmv/.avi/.mov/.flv/.m4v/.mkv/.mpg/.rmvb/.3gp";
    /**
     * noyasuo is yasuo without ".zip"; isNoUnZip tests against noyasuo, while the unzipfile action
     * and isNoYulan3 use yasuo.
     */
    public static String noyasuo=".rar/.arj/.gz/.z/.7z/.br";
    public static String yasuo=".zip/.rar/.arj/.gz/.z/.7z/.br";
    public static String cad=".dwg/.dxf";
    /**
     * Operation titles offered for PDF files, in display order; getImageTextList copies them into
     * beans, skipping the current title, and several of them are keys in the title checks and in
     * getTitleType below.
     */
    private String[] pdfTitleList = new String[]{"PDF转Word","PDF转Excel","PDF转PPT","PDF转Html","PDF转图片","PDF转TXT","PDF拆分","PDF压缩","PDF解密","PDF图片获取","PDF旋转","PDF转CAD"};
    private String[] wordTitleList = new String[]{"Word转PDF","Word转图片","Word压缩"};
    private String[] excelTitleList = new String[]{"Excel转PDF","Excel转图片"};
    private String[] pptTitleList = new String[]{"PPT转PDF","PPT转图片","PPT压缩"};
    private String[] txtTitleList = new String[]{"TXT转PDF"};
    /**
     * Offered for files whose type contains "EPUB"; getTitleType maps these three titles to
     * booktopdf, booktotxt and booktoword.
     */
    private String[] bookTitleList = new String[]{"转成PDF","转成TXT","转成Word"};



    /**
     * Private so getInstance is the only way to get an object.
     */
    private FilesImageManager(){

    }

    /**
     * The first null test avoids locking once the instance exists; the second test inside the lock
     * stops two threads that both saw null from each building an instance.
     */
    public static FilesImageManager getInstance() {
        if (mInstance == null) {
            synchronized (FilesImageManager.class) {
                if (mInstance == null) {
                    mInstance = new FilesImageManager();
                }
            }
        }
        return mInstance;
    }


    //无需解压缩文件
    public boolean isNoUnZip(String fileName){
        // True when the uppercased argument occurs anywhere in ".RAR/.ARJ/.GZ/.Z/.7Z/.BR": ".rar"
        // and ".7z" give true, ".zip" gives false, and a full name such as "a.rar" is not found
        // because only the bare extension is a substring.
        if (noyasuo.toUpperCase().contains(fileName.toUpperCase())) {
            return true;
        }

        return false;
    }

    //根据文件和位置得到文件图片
    public Drawable getFileImage(Context context,String type,int position){
        // A type that is a substring of ".pdf", such as ".PDF" or "pdf", gets the PDF drawable;
        // every other type gets the fallback drawable.
        if (pdf.toUpperCase().contains(type.toUpperCase())) {
            return ContextCompat.getDrawable(context, R.drawable.file_pdf_image);
        }
        return ContextCompat.getDrawable(context, R.drawable.weizhi);

    }
    //根据方法获取文件获取文件后缀名
    public String getEndName(String action){
        // Actions matching no case fall through the switch and return this empty string; every
        // other result is uppercase, ready for comparison with uppercased extensions.
        String string="";
        switch (action){
            case "pdftoword":
                string=FilesImageManager.pdf.toUpperCase();
                break;
            case "pdftoexcel":
                string=FilesImageManager.pdf.toUpperCase();
                break;
            case "pdftoppt":
                string=FilesImageManager.pdf.toUpperCase();
                break;
            case "pdftotxt":
                string=FilesImageManager.pdf.toUpperCase();
                break;
            case "fileread":
                // Reading accepts PDF, Word, PPT, Excel, epub and txt, giving
                // ".PDF/.DOC/.DOCX/.WPS/.PPT/.PPTX/.DPS/.XLS/.XLSX/.ET/.EPUB/.TXT".
                string=(FilesImageManager.pdf +"/"+FilesImageManager.word+"/"+
                        FilesImageManager.ppt+"/"+FilesImageManager.excel+"/"+".epub/.txt").toUpperCase();
                break;
            case "pdftoimage":
                string=FilesImageManager.pdf.toUpperCase();
                break;
            case "pdftocad":
                string=FilesImageManager.pdf.toUpperCase();
                break;
            case "pdftohtml":
                string=FilesImageManager.pdf.toUpperCase();
                break;
            case "videocompress":
                string=FilesImageManager.video.toUpperCase();
                break;
            case "pdfmerge":
                string=FilesImageManager.pdf.toUpperCase();
                break;
            case "txttopdf":
                string=FilesImageManager.txt.toUpperCase();
                break;
            case "wordtopdf":
            case "wordtoimage":
            case "wordmerge":
            case "wordcompress":
                string=FilesImageManager.word.toUpperCase();
                break;
            case "exceltopdf":
            case "exceltoimage":
            case "excelmerge":
                string=FilesImageManager.excel.toUpperCase();
                break;
            case "ppttopdf":
            case "ppttoimage":
            case "pptmerge":
            case "pptcompress":
                string=FilesImageManager.ppt.toUpperCase();
                break;
            case "pdfcompress":
            case "pdfsplit":
            case "pdfdecode":
                string=FilesImageManager.pdf.toUpperCase();
                break;
            case "booktopdf":
                // Drops the target format from the book list: ".epub/.mobi/.txt/.pdf/.docx"
                // becomes ".EPUB/.MOBI/.TXT/.DOCX"; the replace needs the entry to appear with its
                // leading slash, as every entry after the first does.
                string=(FilesImageManager.book.replace("/.pdf","")).toUpperCase();
                break;
            case "booktoword":
                // Removing "/.docx" leaves ".EPUB/.MOBI/.TXT/.PDF".
                string=(FilesImageManager.book.replace("/.docx","")).toUpperCase();
                break;
            case "bookgeshi":
                string=FilesImageManager.book.toUpperCase();
                break;
            case "booktotxt":
                // Removing "/.txt" leaves ".EPUB/.MOBI/.PDF/.DOCX".
                string=(FilesImageManager.book.replace("/.txt","")).toUpperCase();
                break;
            case "cadtopdf":
                string=FilesImageManager.cad.toUpperCase();
                break;
            case "xpstopdf":
                // A single literal uppercase extension rather than one of the shared lists.
                string=".XPS";
                break;
            case "wpstopdf":
                string=".WPS";
                break;
            case "pdfrotate":
                string=FilesImageManager.pdf.toUpperCase();
                break;
            case "unzipfile":
                // Unlike isNoUnZip, unzipping accepts ".ZIP" as well.
                string=FilesImageManager.yasuo.toUpperCase();
                break;
            case "cadtoimage":
            case "cadtodwf":
            case "cadversion":
                string=FilesImageManager.cad.toUpperCase();
                break;
            case "pdfedit":
            case "pdfgetimage":
            case "pdfsign":
            case "pdfdelsign":
                string=FilesImageManager.pdf.toUpperCase();
                break;
        }
        return string;
    }
    /**
     * Exact, case-sensitive title matches; any other title, null included, returns false.
     */
    public boolean isNoYulan(String title){
        if("PDF转Html".equals(title) || "PDF转CAD".equals(title) ||
           "视频压缩".equals(title) || "PDF拆分".equals(title) ||
           "CAD转DWF".equals(title) || "CAD版本转换".equals(title)){
            return true;
        }
        return false;
    }
    public boolean isShuiYinVipPower(String title){
        // Exact match on the two watermark titles only; any other title returns false.
        if ("PDF添加水印".equals(title) ||  "PDF删减水印".equals(title)){
            return true;
        }
        return false;
    }


    public boolean isMergeFilePower(String title){
        // Exact match on the three merge titles for Excel, Word and PPT.
        if ("Excel合并".equals(title) || "Word合并".equals(title) || "PPT合并".equals(title)){
            return true;
        }
        return false;
    }

    public boolean isHavePiLiang(String title){
        // Exact-match set of seventeen titles; a title missing from it, such as "PDF拆分", returns
        // false.
        if ("PDF转Word".equals(title)||"PDF转Excel".equals(title)||"PDF转PPT".equals(title)||"CAD转DWF".equals(title) ||
           "转成PDF".equals(title)||"转成TXT".equals(title)|| "PDF转Html".equals(title)|| "PDF转TXT".equals(title) ||
           "Word转PDF".equals(title)||"Excel转PDF".equals(title)||"PPT转PDF".equals(title)|| "TXT转PDF".equals(title)||
           "视频压缩".equals(title)|| "PDF转CAD".equals(title)|| "CAD转PDF".equals(title) || "转成Word".equals(title)
           ||"PDF删减水印".equals(title)){

            return true;
        }
        return false;
    }

    public boolean isNoYulan2(String action){
        // The same six operations as isNoYulan, but keyed by short action names such as "pdf2html"
        // and "split", which differ from the keys getEndName switches on.
        if("pdf2html".equals(action) || "pdf2cad".equals(action) ||
           "videocompress".equals(action) || "split".equals(action)||
           "cad2dwf".equals(action) || "cad2ver".equals(action)){
            return true;
        }
        return false;
    }
    public boolean isNoYulan3(String type){
        // Both sides are lowercased before the containment test, so ".MP4" and ".dwg" give true
        // while ".pdf" gives false; type must not be null since it is lowercased.
        if(html.toLowerCase().contains(type.toLowerCase())  ||
                cad.toLowerCase().contains(type.toLowerCase()) ||
                video.toLowerCase().contains(type.toLowerCase()) ||
                yasuo.toLowerCase().contains(type.toLowerCase())){
            return true;
        }
        return false;
    }
    public boolean isSaveImage(String title){
        // Exact match on the five titles whose output is images.
        if ("PDF转图片".equals(title)||"PDF图片获取".equals(title)||"Word转图片".equals(title)||"PPT转图片".equals(title)||"Excel转图片".equals(title)){
            return true;
        }
        return false;
    }

    public String getType(String name){
        // Returned when no case matches; the cases are lowercase extensions without a dot, so only
        // a MyUtils.getFileType result in that form selects a specific type.
        String mime="*/*";
        String type=MyUtils.getFileType(name);
        switch (type){
            case "pdf":
                mime="application/pdf";
                break;
            case "doc":
                mime="application/msword";
                break;
            case "docx":
                mime="application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                break;
            case "wps":
                mime="application/vnd.ms-works";
                break;
            // "et" falls through to the legacy Excel type, as "dps" below does to the PowerPoint
            // type.
            case "xls":
            case "et":
                mime="application/vnd.ms-excel";
                break;
            case "xlsx":
                mime="application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                break;
            case "ppt":
            case "dps":
                mime="application/vnd.ms-powerpoint";
                break;
            case "pptx":
                mime="application/vnd.openxmlformats-officedocument.presentationml.presentation";
                break;
            case "html":
                mime="text/html";
                break;
            // epub gets text/plain, the same type as txt.
            case "epub":
            case "txt":
                mime="text/plain";
                break;
            case "z":
                mime="application/x-compress";
                break;
            case "zip":
                mime="application/x-zip-compressed";
                break;
            case "dxf":
                mime="application/x-dxf";
                break;
            case "dwg":
                mime="application/x-dwg";
                break;
            case "gif":
                mime="image/gif";
                break;
        }
        return mime;
    }
    public List<ImageTextBean> getImageTextList(String title,String filename){
        // Stays empty when the file fits none of the branches.
        List<ImageTextBean> imageTextList = new ArrayList<>();
        // Branch order decides the family: PDF, and later TXT and EPUB, are found by uppercase
        // substring on the extension, while Word, Excel and PPT go through getFileType; the first
        // match wins. For title "Word转PDF" and a file whose extension resolves to "word", the list
        // becomes "Word转图片" and "Word压缩".
        if (MyUtils.getFileType(filename).toUpperCase().contains("PDF")) {
            for (int i = 0; i < this.pdfTitleList.length; i++){
                // Skips the operation currently in use; a title not in the list removes nothing.
                if(!this.pdfTitleList[i].equals(title)){
                    ImageTextBean imageTextBean = new ImageTextBean();
                    imageTextBean.setTitle(this.pdfTitleList[i]);
                    imageTextList.add(imageTextBean);
                }
            }
        }else if (getFileType(filename).equals("word")) {
            for (int j = 0; j < this.wordTitleList.length; j++) {
                if (!this.wordTitleList[j].equals(title)) {
                    ImageTextBean imageTextBean = new ImageTextBean();
                    imageTextBean.setTitle(this.wordTitleList[j]);
                    imageTextList.add(imageTextBean);
                }
            }
        } else if (getFileType(filename).equals("excel")) {
            for (int k = 0; k < this.excelTitleList.length; k++) {
                if (!this.excelTitleList[k].equals(title)) {
                    ImageTextBean imageTextBean = new ImageTextBean();
                    imageTextBean.setTitle(this.excelTitleList[k]);
                    imageTextList.add(imageTextBean);
                }
            }
        } else if (getFileType(filename).equals("ppt")) {
            for (int m = 0; m < this.pptTitleList.length; m++) {
                if (!this.pptTitleList[m].equals(title)) {
                    ImageTextBean imageTextBean = new ImageTextBean();
                    imageTextBean.setTitle(this.pptTitleList[m]);
                    imageTextList.add(imageTextBean);
                }
            }
        } else if (MyUtils.getFileType(filename).toUpperCase().contains("TXT")) {
            for (int n = 0; n < this.txtTitleList.length; n++) {
                if (!this.txtTitleList[n].equals(title)) {
                    ImageTextBean imageTextBean = new ImageTextBean();
                    imageTextBean.setTitle(this.txtTitleList[n]);
                    imageTextList.add(imageTextBean);
                }
            }
        } else if (MyUtils.getFileType(filename).toUpperCase().contains("epub".toUpperCase())) {
            for (int n = 0; n < this.bookTitleList.length; n++) {
                if (!this.bookTitleList[n].equals(title)) {
                    ImageTextBean imageTextBean = new ImageTextBean();
                    imageTextBean.setTitle(this.bookTitleList[n]);
                    imageTextList.add(imageTextBean);
                }
            }
        }
        return imageTextList;
    }

    private String getFileType(String name){
        String type="";
        // Splitting on "/" turns ".doc/.docx/.wps" into ".doc", ".docx" and ".wps"; each entry is
        // tested for containing the uppercased extension, so "DOC" matches ".DOC" and "DOCX"
        // matches ".DOCX".
        String[] mType=this.word.split("/");
        String[] mType2=this.excel.split("/");
        String[] mType3=this.ppt.split("/");

        for (int i = 0; i < mType.length; i++) {
            if(mType[i].toUpperCase().contains(MyUtils.getFileType(name).toUpperCase())) {
                type= "word";
                break;
            }
        }
        //判断是不是excel

        if(TextUtils.isEmpty(type)) {
            for (int i = 0; i < mType2.length; i++) {
                if(mType2[i].toUpperCase().contains(MyUtils.getFileType(name).toUpperCase())) {
                    type= "excel";
                    break;
                }
            }
        }
        //判断是不是ppt
        if(TextUtils.isEmpty(type)) {
            for (int i = 0; i < mType3.length; i++) {
                if(mType3[i].toUpperCase().contains(MyUtils.getFileType(name).toUpperCase())) {
                    type= "ppt";
                    break;
                }
            }
        }
        return type;
    }
    //判断是支持预览的类型
    public boolean isYulanType(String fileName){
        // Viewable extensions are pdf, Word, PPT, Excel, html, epub and txt; matching is by
        // uppercase substring, so ".docx" passes but a full name like "a.docx" does not.
        String string=FilesImageManager.pdf+"/"+FilesImageManager.word+"/"+
                FilesImageManager.ppt+"/"+FilesImageManager.excel+"/"+FilesImageManager.html+"/"+".epub/.txt";
        if(string.toUpperCase().contains(fileName.toUpperCase())){
            return true;
        }
        return false;
    }
    private String getTitleType(String title){
        // Maps operation titles to the action keys getEndName accepts; titles not listed, such as
        // "视频压缩", return this empty string.
        String string="";
        switch (title){
            case "PDF转Word":
                string= "pdftoword";
                break;
            case "PDF转Excel":
                string= "pdftoexcel";
                break;
            case "PDF转PPT":
                string= "pdftoppt";
                break;
            case "PDF转Html":
                string= "pdftohtml";
                break;
            case "PDF转TXT":
                string= "pdftotxt";
                break;
            case "PDF转CAD":
                string= "pdftocad";
                break;
            case "Word转PDF":
                string= "wordtopdf";
                break;
            case "Excel转PDF":
                string= "exceltopdf";
                break;
            case "PPT转PDF":
                string= "ppttopdf";
                break;
            case "TXT转PDF":
                string= "txttopdf";
                break;
            case "转成PDF":
                string= "booktopdf";
                break;
            case "转成TXT":
                string= "booktotxt";
                break;
            case "转成Word":
                string= "booktoword";
                break;
            case "PDF解密":
                string= "pdfdecode";
                break;
            case "PDF拆分":
                string= "pdfsplit";
                break;
            case "PDF压缩":
                string= "pdfcompress";
                break;
            case "Word压缩":
                string= "wordcompress";
                break;
            case "PPT压缩":
                string= "pptcompress";
                break;
            case "PDF转图片":
                string= "pdftoimage";
                break;
            case "PDF图片获取":
                string= "pdfgetimage";
                break;
            case "PDF旋转":
                string= "pdfrotate";
                break;
            case "Word转图片":
                string= "wordtoimage";
                break;
            case "Excel转图片":
                string= "exceltoimage";
                break;
            case "PPT转图片":
                string= "ppttoimage";
                break;

        }
        return string;
    }

}
