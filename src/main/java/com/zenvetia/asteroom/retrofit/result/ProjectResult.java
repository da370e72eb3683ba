/*
 * Paged project listing: data pairs the number of all matches with the records of the requested
 * page. Each record mirrors one project as sent. The preview image sits three levels deep, in
 * defaultPano, then previewImage, then path. Since defaultPano is null for a project with no pano,
 * getDefaultPano().getPreviewImage().getPath() throws a NullPointerException unless defaultPano is
 * checked first.
 */
package com.zenvetia.asteroom.retrofit.result;

import java.util.List;

public class ProjectResult extends BaseResult<ProjectResult.DataBean> {
    /**
     * totalRecords counts every match; records holds only the requested page.
     */
    public static class DataBean {
        /**
         * For example, 45 matching projects read with a page size of 20 give totalRecords 45 and a
         * records list of 20.
         */
        private int totalRecords;
        private List<RecordsBean> records;

        public int getTotalRecords() {
            return totalRecords;
        }

        public List<RecordsBean> getRecords() {
            return records;
        }

        /**
         * One project; GetProjectResult carries the same shape. createTime is UTC
         * "yyyy-MM-dd'T'HH:mm:ss", projectSize is in bytes, and defaultPano is null until the
         * project has a pano; address, latitude and longitude are null until a location is set.
         */
        public static class RecordsBean {
            private String id;
            private String name;
            private String description;
            private String address;
            /**
             * Boxed Double, so a project without a location reads as null rather than 0.0;
             * unboxing either coordinate without a null check throws.
             */
            private Double latitude;
            private Double longitude;
            /**
             * Fits TimeConverterUtil.UTCPattern, so utc2Local can turn it into local time; a value
             * that does not parse comes back unchanged.
             */
            private String createTime;
            /**
             * The same status field that UpdateProjectModel sends as a ProjectStatusEnum code.
             */
            private String status;
            /**
             * Kept as long because a size of 2147483648 bytes (2 GB) would already overflow an
             * int.
             */
            private long projectSize;
            private int viewCount;
            private int likeCount;
            private DefaultPanoBean defaultPano;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getDescription() {
                return description;
            }

            public String getAddress() {
                return address;
            }

            public Double getLatitude() {
                return latitude;
            }

            public Double getLongitude() {
                return longitude;
            }

            public String getCreateTime() {
                return createTime;
            }

            public String getStatus() {
                return status;
            }

            public long getProjectSize() {
                return projectSize;
            }

            public int getViewCount() {
                return viewCount;
            }

            public int getLikeCount() {
                return likeCount;
            }

            public DefaultPanoBean getDefaultPano() {
                return defaultPano;
            }

            public static class DefaultPanoBean {
                private PreviewImageBean previewImage;

                public PreviewImageBean getPreviewImage() {
                    return previewImage;
                }

                public static class PreviewImageBean {
                    private String path;

                    public String getPath() {
                        return path;
                    }
                }
            }
        }
    }
}
