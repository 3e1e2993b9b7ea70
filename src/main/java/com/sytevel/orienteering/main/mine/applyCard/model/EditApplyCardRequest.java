/*
 * Declares the card-save call: the parameter fields hold the values to send, the constructor fixes
 * the reply type and callback, and the overrides choose the URL and POST.
 */
package com.sytevel.orienteering.main.mine.applyCard.model;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libnet.RequestParameter;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

/**
 * Saves the card by POST. Parameter names are those of ApplyCardResponse.Data; sex is 1 for man,
 * else 0.
 */
public class EditApplyCardRequest extends OtRequest<EditApplyCardResponse> {

    /**
     * Filled by EditApplyCardModel just before exec(); if left unset, a string stays null and sex
     * stays 0.
     */
    @RequestParameter public String name;
    @RequestParameter public String mail;
    @RequestParameter public String idNum;
    @RequestParameter public int sex;
    @RequestParameter public String nationCode;
    @RequestParameter public String mobile;
    @RequestParameter public String city;
    @RequestParameter public String address;
    @RequestParameter public String dressSize;
    @RequestParameter public String bloodType;
    @RequestParameter public String contactName;
    @RequestParameter public String contactNationCode;
    @RequestParameter public String contactMobile;

    /**
     * EditApplyCardResponse.class tells the base class which type the reply is parsed into before
     * the callback receives it.
     */
    public EditApplyCardRequest(IRequestCallBack<EditApplyCardResponse> callBack) {
        super(EditApplyCardResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getModifyApplyCardUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
