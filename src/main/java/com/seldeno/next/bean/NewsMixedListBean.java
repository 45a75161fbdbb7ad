/*
 * Models one page of a mixed news list: a status flag, a more-pages flag, a row marker, an ad
 * index and a list of NewsMixedBean entries. Each entry carries article, video, engagement and ad
 * fields set through plain setters. getBeanType turns an entry's fields into an int view type: -1
 * and -2 for two marker entries, 5 to 8 for entries holding a native ad object, and 0 to 4 for
 * articles by image layout. On its first call it also fills imgRes from imageList, so later calls
 * reuse that split.
 */
package com.seldeno.next.bean;

import android.text.TextUtils;

import java.util.List;
import java.util.Random;

public class NewsMixedListBean {

    private String maxrow;
    private int adindex;
    private boolean state;
    private boolean hasMore;
    private List<NewsMixedBean> data;

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getMaxrow() {
        return maxrow;
    }

    public void setMaxrow(String maxrow) {
        this.maxrow = maxrow;
    }

    public List<NewsMixedBean> getData() {
        return data;
    }

    public void setData(List<NewsMixedBean> data) {
        this.data = data;
    }

    public int getAdindex() {
        return adindex;
    }

    public void setAdindex(int adindex) {
        this.adindex = adindex;
    }

    public static class NewsMixedBean {

        private String publistTime;
        private String description;
        private int imageType;
        private String source;
        private String imageUrl;
        private String detailUrl;
        private String nid;
        private String title;
        private String type;
        private String imageList;
        private String callbackExtra;
        /**
         * Split form of imageList; getBeanType fills it only while it is null and keeps it
         * afterwards, so a value set through setImgRes or by an earlier call wins over later
         * changes to imageList.
         */
        private String[] imgRes;

        // 随机数
        private int randomNumber;
        // 点赞量
        private int diggCount;
        // 踩一踩数量
        private int buryCount;
        // 评论数量
        private int commentCount;
        // 是否含有视频
        private boolean hasVideo;
        // 视频播放次数
        private String videoWatchCount;
        // 视频时长
        private String videoDuration;
        // 是否是广告
        private boolean isAdvert;
        // 是否已读
        private boolean hasRead;
        // 是否已上报
        private boolean hasReport = false;

        /** 广告图标Url */
        private String adLogoUrl;
        /**
         * 显示广告标识，默认显示
         */
        private boolean showAdFlag = true;

        /**
         * Any non-null object here makes getBeanType return an ad view type (5 to 8) before the
         * image URL or image list is looked at.
         */
        private Object mNativeAd;

        private int adSourceType;

        private int actionType;


        public int getRandomNumber() {
            return randomNumber;
        }

        public void setRandomNumber(int randomNumber) {
            this.randomNumber = randomNumber;
        }

        public int getDiggCount() {
            return diggCount;
        }

        public void setDiggCount(int diggCount) {
            this.diggCount = diggCount;
        }

        public int getBuryCount() {
            return buryCount;
        }

        public void setBuryCount(int buryCount) {
            this.buryCount = buryCount;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public void setCommentCount(int commentCount) {
            this.commentCount = commentCount;
        }

        public boolean isHasVideo() {
            return hasVideo;
        }

        public void setHasVideo(boolean hasVideo) {
            this.hasVideo = hasVideo;
        }

        public String getVideoWatchCount() {
            return videoWatchCount;
        }

        public void setVideoWatchCount(String videoWatchCount) {
            this.videoWatchCount = videoWatchCount;
        }

        public String getVideoDuration() {
            return videoDuration;
        }

        public void setVideoDuration(String videoDuration) {
            this.videoDuration = videoDuration;
        }

        public boolean isAdvert() {
            return isAdvert;
        }

        public void setAdvert(boolean advert) {
            isAdvert = advert;
        }

        public boolean isHasRead() {
            return hasRead;
        }

        public void setHasRead(boolean hasRead) {
            this.hasRead = hasRead;
        }

        public String getNid() {
            return nid;
        }

        public void setNid(String nid) {
            this.nid = nid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getPublistTime() {
            return publistTime;
        }

        public void setPublistTime(String publistTime) {
            this.publistTime = publistTime;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public int getImageType() {
            return imageType;
        }

        public void setImageType(int imageType) {
            this.imageType = imageType;
        }

        public String getImageList() {
            return imageList;
        }

        public void setImageList(String imageList) {
            this.imageList = imageList;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }

        public String getCallbackExtra() {
            return callbackExtra;
        }

        public void setCallbackExtra(String callbackExtra) {
            this.callbackExtra = callbackExtra;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getActionType() {
            return actionType;
        }

        public void setActionType(int actionType) {
            this.actionType = actionType;
        }

        public int getAdSourceType() {
            return adSourceType;
        }

        public void setAdSourceType(int adSourceType) {
            this.adSourceType = adSourceType;
        }

        public String[] getImgRes() {
            return imgRes;
        }

        public void setImgRes(String[] imgRes) {
            this.imgRes = imgRes;
        }

        public Object getmNativeAd() {
            return mNativeAd;
        }

        public void setmNativeAd(Object mNativeAd) {
            this.mNativeAd = mNativeAd;
        }

        public boolean isShowAdFlag() {
            return showAdFlag;
        }

        public void setShowAdFlag(boolean showAdFlag) {
            this.showAdFlag = showAdFlag;
        }

        public boolean isHasReport() {
            return hasReport;
        }

        public void setHasReport(boolean hasReport) {
            this.hasReport = hasReport;
        }

        public String getAdLogoUrl() {
            return adLogoUrl;
        }

        public void setAdLogoUrl(String adLogoUrl) {
            this.adLogoUrl = adLogoUrl;
        }

        /**
         * The checks run in a fixed order: type markers, then native ad, then single image URL,
         * then image list, and the first match returns. This is not a pure getter: for a
         * three-image list it may write imgRes and draw a random value, but only on the first
         * call.
         */
        public int getBeanType() {
            if ("REFRESH_FLAG".equals(type)){
                return -1;
            }
            if ("NEWS_ENTRANCE_FLAG".equals(type)){
                return -2;
            }
            // Native ads map imageType 3 to 6, 1 to 5, 2 to 8, and any other value to 7.
            if (null != mNativeAd){
                if (imageType == 3){
                    return 6;
                }else if (imageType == 1){
                    return 5;
                }else if (imageType == 2){
                    return 8;
                }
                return 7;
            }
            // With an image URL, imageType 1 gives 3 when hasVideo is set and 4 otherwise, and
            // imageType 3 gives 1; other types fall through to the image-list check.
            if (!TextUtils.isEmpty(imageUrl)) {
                if (imageType == 1) {
                    return hasVideo ? 3 : 4;
                } else if (imageType == 3) {
                    return 1;
                }
            }
            if (imageType == 2 && !TextUtils.isEmpty(imageList)) { // 组图新闻
                // The split runs once; String.split drops trailing empty strings, so "a;b;c;"
                // yields three entries just like "a;b;c".
                if (imgRes == null){
                    imgRes = imageList.split(";");
                    // For a non-ad entry with exactly three images, a coin flip keeps only the
                    // first, so "a;b;c" becomes {"a"} about half the time. Because the trimmed
                    // array is stored, the outcome holds for every later call on this entry.
                    if (imgRes.length == 3){
                        // 非广告时随机只保留第一张图
                        if (!isAdvert() && new Random().nextBoolean()){
                            imgRes = new String[]{imgRes[0]};
                        }
                    }
                }
                // A video entry returns 3 whatever the image count.
                if (imgRes != null) {
                    if (hasVideo) {
                        return 3;
                    } else {
                        // Worked values: four or more images give 1, exactly three give 2, one or
                        // two give 1, and a list of only separators such as ";" splits to zero
                        // entries and gives 0.
                        return imgRes.length > 3 ? 1 :
                                imgRes.length == 3 ? 2 :
                                        imgRes.length > 0 ? 1 :
                                                0;
                    }
                }
            }
            // Reached when no branch above matched, for example imageType 2 with an empty
            // imageList, or an image URL with imageType 2 and no list.
            return 0;
        }
    }
}
