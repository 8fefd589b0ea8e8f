package com.evernote.messaging.recipient.sources;

import com.evernote.messaging.recipient.sources.ContactsProvider.AddressType;

/**
 * The sources of message recipients. Each type holds the one provider that serves it; a recipient
 * written to a Parcel keeps its provider by the type's name (see RecipientProvider.getName()).
 */
public enum ProviderType {
    Identities(new IdentityProvider()),
    NoteStore(new NoteStoreProvider()),
    RelatedPeople(new RelatedPeopleProvider()),
    PhoneContacts(new ContactsProvider(AddressType.PHONE)),
    EmailContacts(new ContactsProvider(AddressType.EMAIL)),
    ThreadParticipants(new ThreadParticipantsSuggester()),
    UserProfiles(new UserProfileSuggester());

    private final RecipientProvider provider;

    ProviderType(RecipientProvider provider) {
        this.provider = provider;
    }

    public RecipientProvider getProvider() {
        return provider;
    }
}
