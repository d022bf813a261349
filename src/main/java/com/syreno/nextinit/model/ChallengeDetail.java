/*
 * Carries the full data of one challenge as read by Gson: creator, sponsor and proposer contact
 * fields, images, ideas, dates, three multipliers, reward fields, status and group. Almost every
 * field has a plain getter and setter; groupId can only be read. The string "id" from the JSON is
 * kept in ident, while the IModel getId and setId ignore it and work with a constant 0.
 */
package com.syreno.nextinit.model;

import com.framework.library.model.IModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class ChallengeDetail implements IModel, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Gson matches the JSON "status" string against these constant names.
	 */
	public static enum Status {DRAFT, PROPOSED, PLANNED,ACTIVE, FINISHED,DELETED,ALL; }
	/**
	 * Read from the "rewardFor" key by matching constant names.
	 */
	public static enum RewardFor { TEAM_ON_IDEAS_PILOTED, TEAM_ON_IDEA_MORE_FUNDED, TEAM_ON_ALL_IDEAS_FUNDED, TEAM_ON_ALL_IDEAS, OTHER; }

	/**
	 * The server id is a string kept here; getIdent returns it, not getId.
	 */
	@SerializedName("id")
    private String ident;

    @SerializedName("creatorPhoto")
    private String creatorPhoto;
    @SerializedName("creatorName")
    private String creatorName;
    @SerializedName("creatorEmail")
    private String creatorEmail;
    @SerializedName("name")
    private String name;
    @SerializedName("mainPhoto")
    private String mainPhoto;

    @SerializedName("image")
    private FileInfo image;
    /**
     * Read from the JSON as sent; nothing here keeps it in step with numIdeas.
     */
    @SerializedName("ideas")
    private Idea ideas[];
    /**
     * A count sent separately by the server, returned by getIdeasNumber, so it can differ from the
     * length of ideas, for example when ideas is null.
     */
    @SerializedName("numIdeas")
    private int numIdeas;

    /**
     * starts and ends are parsed by whatever date handling the Gson instance is set up with.
     */
    @SerializedName("starts")
    private Date starts;
    @SerializedName("ends")
    private Date ends;
    @SerializedName("deleted")
    private boolean deleted;
    /**
     * Kept as a float, unlike the int fit in Challenge.
     */
    @SerializedName("fit")
    private float fit;
    @SerializedName("sponsorName")
    private String sponsorName;
    @SerializedName("sponsorPhoto")
    private String sponsorPhoto;
    @SerializedName("sponsorEmail")
    private String sponsorEmail;
    @SerializedName("proposerPhoto")
    private String proposerPhoto;
    @SerializedName("proposerName")
    private String proposerName;
    @SerializedName("proposerEmail")
    private String proposerEmail;
    /**
     * supportMult, approveMult and implementMult are plain floats read from the JSON; no code here
     * uses them in a calculation.
     */
    @SerializedName("supportMult")
    private float supportMult;
    @SerializedName("approveMult")
    private float approveMult;
    @SerializedName("implementMult")
    private float implementMult;
    /**
     * An array separate from image, mainPhoto and rewardImage; each is stored and returned
     * independently.
     */
    @SerializedName("images")
    private FileInfo images[];
    @SerializedName("videoURL")
    private String videoURL;
    @SerializedName("importance")
    private String importance;
    @SerializedName("desc")
    private String desc;

    @SerializedName("rewardImage")
    private FileInfo rewardImage;
    @SerializedName("rewardDesc")
    private String rewardDesc;
    /**
     * Both rewardFor and rewardOther are stored as received; no code here checks one against the
     * other.
     */
    @SerializedName("rewardFor")
    private RewardFor rewardFor;
    @SerializedName("rewardOther")
    private String rewardOther;

    /**
     * Left null if the JSON has no "status" key.
     */
    @SerializedName("status")
    private Status status;
    /**
     * Has a getter but no setter, so it is set only through deserialization.
     */
    @SerializedName("groupId")
    private String groupId;

    public ChallengeDetail()
    {
    }

    /**
     * Returns numIdeas, not ideas.length.
     */
    public int getIdeasNumber()
    {
        return numIdeas;
    }

    public String getIdent()
    {
        return ident;
    }

    public void setIdent(String ident)
    {
        this.ident = ident;
    }

    public String getCreatorPhoto()
    {
        return creatorPhoto;
    }

    public void setCreatorPhoto(String creatorPhoto)
    {
        this.creatorPhoto = creatorPhoto;
    }

    public String getCreatorEmail()
    {
        return creatorEmail;
    }

    public void setCreatorEmail(String creatorEmail)
    {
        this.creatorEmail = creatorEmail;
    }

    public String getCreatorName()
    {
        return creatorName;
    }

    public void setCreatorName(String creatorName)
    {
        this.creatorName = creatorName;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public FileInfo getImage()
    {
        return image;
    }

    public void setImage(FileInfo image)
    {
        this.image = image;
    }

    public Idea[] getIdeas()
    {
        return ideas;
    }

    public void setIdeas(Idea[] ideas)
    {
        this.ideas = ideas;
    }

    public Date getStarts()
    {
        return starts;
    }

    public void setStarts(Date starts)
    {
        this.starts = starts;
    }

    public Date getEnds()
    {
        return ends;
    }

    public void setEnds(Date ends)
    {
        this.ends = ends;
    }

    public boolean isDeleted()
    {
        return deleted;
    }

    public void setDeleted(boolean deleted)
    {
        this.deleted = deleted;
    }

    public float getFit()
    {
        return fit;
    }

    public void setFit(float fit)
    {
        this.fit = fit;
    }

    public String getSponsorName()
    {
        return sponsorName;
    }

    public void setSponsorName(String sponsorName)
    {
        this.sponsorName = sponsorName;
    }

    public String getSponsorPhoto()
    {
        return sponsorPhoto;
    }

    public void setSponsorPhoto(String sponsorPhoto)
    {
        this.sponsorPhoto = sponsorPhoto;
    }

    public String getSponsorEmail()
    {
        return sponsorEmail;
    }

    public void setSponsorEmail(String sponsorEmail)
    {
        this.sponsorEmail = sponsorEmail;
    }

    public String getProposerPhoto()
    {
        return proposerPhoto;
    }

    public void setProposerPhoto(String proposerPhoto)
    {
        this.proposerPhoto = proposerPhoto;
    }

    public String getProposerName()
    {
        return proposerName;
    }

    public void setProposerName(String proposerName)
    {
        this.proposerName = proposerName;
    }

    public String getProposerEmail()
    {
        return proposerEmail;
    }

    public void setProposerEmail(String proposerEmail)
    {
        this.proposerEmail = proposerEmail;
    }

    public String getMainPhoto()
    {
        return mainPhoto;
    }

    public void setMainPhoto(String mainPhoto)
    {
        this.mainPhoto = mainPhoto;
    }

    public float getSupportMult()
    {
        return supportMult;
    }

    /**
     * The value is stored unchanged; no range is enforced on any multiplier.
     */
    public void setSupportMult(float supporMult)
    {
        this.supportMult = supporMult;
    }

    public float getApproveMult()
    {
        return approveMult;
    }

    public void setApproveMult(float approveMult)
    {
        this.approveMult = approveMult;
    }

    public float getImplementMult()
    {
        return implementMult;
    }

    public void setImplementMult(float implementMul)
    {
        this.implementMult = implementMul;
    }

    public FileInfo[] getImages()
    {
        return images;
    }

    public void setImages(FileInfo[] images)
    {
        this.images = images;
    }

    public String getVideoURL()
    {
        return videoURL;
    }

    public void setVideoURL(String videoURL)
    {
        this.videoURL = videoURL;
    }

    public String getImportance()
    {
        return importance;
    }

    public void setImportance(String importance)
    {
        this.importance = importance;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public FileInfo getRewardImage()
    {
        return rewardImage;
    }

    public void setRewardImage(FileInfo rewardImage)
    {
        this.rewardImage = rewardImage;
    }

    public String getRewardDesc()
    {
        return rewardDesc;
    }

    public void setRewardDesc(String rewardDesc)
    {
        this.rewardDesc = rewardDesc;
    }

    public RewardFor getRewardFor()
    {
        return rewardFor;
    }

    public void setRewardFor(RewardFor rewardFor)
    {
        this.rewardFor = rewardFor;
    }

    public String getRewardOther()
    {
        return rewardOther;
    }

    public void setRewardOther(String rewardOther)
    {
        this.rewardOther = rewardOther;
    }

    public Status getStatus()
    {
        return status;
    }

    public void setStatus(Status status)
    {
        this.status = status;
    }

    /**
     * Always 0; callers needing the challenge id must use getIdent.
     */
    @Override
    public long getId()
    {
        return 0;
    }

    /**
     * Ignores its argument, so the id cannot be changed through IModel.
     */
    @Override
    public void setId(long id)
    {
    }

    /**
     * The only accessor for groupId, which no code here changes after deserialization.
     */
    public String getGroupId()
    {
        return groupId;
    }
}
