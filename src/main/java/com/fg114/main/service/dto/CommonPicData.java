/*
 * One picture: thumbnail and large URLs, caption, selection flag, sort index, pixel size and local
 * upload path; it can be serialized.
 */
package com.fg114.main.service.dto;

import java.io.Serializable;

public class CommonPicData implements Serializable {
    /**
     * Fixed id, so the serialized form keeps the same version id when fields change.
     */
    private static final long serialVersionUID = 1L;

    public String picId;

    //缩略图URL
    public String picUrl;

    //大图URL
    public String bigPicUrl;

    //描述
    public String detail;

    //选择标记
    public boolean isSelect;

    //用来排序的标志
    public int index = 0;
    
    public int picWidth;
    
    public int picHeight;
    
    
    //上传的路径
    public String loaclPath;
}
