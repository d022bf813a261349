/*
 * Keeps the state of a challenge draft while the user fills in its pages. It holds the
 * ChallengeDetail with title, description and importance, the chosen image and video elements, and
 * the index of the main one. Setters that change data call the registered listener, which can then
 * ask currentState or allowPublish whether the draft is complete. The whole handler can be written
 * to a Parcel or serialized, so it can be carried through a Bundle and rebuilt.
 */
package com.syreno.nextinit.challenges.propose;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.syreno.nextinit.challenges.propose.pages.ImageVideoElement;
import com.syreno.nextinit.model.ChallengeDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class used to control the status of the creation of the challenge
 */
public class ChallengeProposeHandler implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Reasons a draft can't be published, in the order currentState tests them; READY means
     * nothing is missing.
     */
    enum State {
        NOT_CREATED,
        NO_TITLE,
        NO_DESCRIPTION,
        NO_IMAGE,
        READY
    }

    public static final Creator<ChallengeProposeHandler> CREATOR = new Creator<ChallengeProposeHandler>() {
        @Override
        public ChallengeProposeHandler createFromParcel(Parcel in) {
            return new ChallengeProposeHandler(in);
        }

        @Override
        public ChallengeProposeHandler[] newArray(int size) {
            return new ChallengeProposeHandler[size];
        }
    };

    private ChallengeDetail challenge;
    /**
     * Index into imageVideoElems of the element used as main image; an index at or past the end
     * counts as no image.
     */
    private int mainImage = 0;
    private List<ImageVideoElement> imageVideoElems = new ArrayList<>();
    interface ChallengeProposeHandlerStateListener {
        void onStateChanged(ChallengeProposeHandler handler);
    }
    private ChallengeProposeHandlerStateListener stateListener;

    ChallengeProposeHandler () {
    }

    /**
     * Fields are read in the order writeToParcel wrote them. The setters act only on a non-null
     * challenge, hence the empty ChallengeDetail first; readSerializable then replaces it with the
     * stored one.
     */
    private ChallengeProposeHandler(Parcel in) {
        this.challenge = new ChallengeDetail();
        setChallengeTitle(in.readString());
        setChallengeDescription(in.readString());
        setWhyIsImportant(in.readString());
        this.challenge = (ChallengeDetail) in.readSerializable();
        this.mainImage = in.readInt();
        in.readList(this.imageVideoElems, ImageVideoElement.class.getClassLoader());
    }

    public boolean allowPublish() {
        return currentState() == State.READY;
    }

    /**
     * The first missing item wins: a draft with a name, an empty description and no elements
     * reports NO_DESCRIPTION, not NO_IMAGE.
     */
    State currentState() {
        if (challenge == null) {
            return State.NOT_CREATED;
        }
        if (TextUtils.isEmpty(challenge.getName())) {
            return State.NO_TITLE;
        }
        if (TextUtils.isEmpty(challenge.getDesc())) {
            return State.NO_DESCRIPTION;
        }
        if (imageVideoElems.size() == 0) {
            return State.NO_IMAGE;
        }
        // With two elements and mainImage 2, the main image points past the list, so the draft
        // still counts as having no image.
        if (mainImage >= imageVideoElems.size()) {
            return State.NO_IMAGE;
        }
        return State.READY;
    }

    public boolean hasChallenge() {
        return challenge != null;
    }

    public String getIden() {
        return challenge != null ? challenge.getIdent() : null;
    }

    /**
     * Title, description and importance are stored only once a challenge has been set; before that
     * the call is ignored and no listener is notified.
     */
    public void setChallengeTitle(String title) {
        if (challenge != null) {
            challenge.setName(title);
            notifyListener();
        }
    }

    public String getChallengeTitle() {
        return challenge == null ? "" : challenge.getName();
    }

    public void setChallengeDescription(String description) {
        if (challenge != null) {
            challenge.setDesc(description);
            notifyListener();
        }
    }

    public String getChallengeDescription() {
        return challenge == null ? "" : challenge.getDesc();
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to it are seen by currentState;
     * selectedIndex is taken as is, with no range check.
     */
    public void setImageVideoElems(List<ImageVideoElement> imgVidElems, int selectedIndex) {
        this.imageVideoElems = imgVidElems;
        this.mainImage = selectedIndex;
        notifyListener();
    }

    public void setWhyIsImportant(String whyIsImportant) {
        if (challenge != null) {
            challenge.setImportance(whyIsImportant);
            notifyListener();
        }
    }

    public String getWhyIsImportant() {
        return challenge == null ? "" : challenge.getImportance();
    }

    public List<ImageVideoElement> getImageVideoElems() {
        return imageVideoElems;
    }

    public int getMainImage() {
        return mainImage;
    }

    public ImageVideoElement getMainImageElement() {
        return imageVideoElems != null && imageVideoElems.size() > mainImage ? imageVideoElems.get(mainImage) : null;
    }

    public void setChallenge(ChallengeDetail challenge) {
        this.challenge = challenge;
        notifyListener();
    }

    /**
     * Notifies right away so the new listener sees the current state without waiting for a change.
     */
    public void setStateListener(ChallengeProposeHandlerStateListener stateListener) {
        this.stateListener = stateListener;
        notifyListener();
    }

    private void notifyListener() {
        if (stateListener != null) {
            stateListener.onStateChanged(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getChallengeTitle());
        dest.writeString(getChallengeDescription());
        dest.writeString(getWhyIsImportant());
        dest.writeSerializable(challenge);
        dest.writeInt(mainImage);
        dest.writeList(imageVideoElems);
    }
}
