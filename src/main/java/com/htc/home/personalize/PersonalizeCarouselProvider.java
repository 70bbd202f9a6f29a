/*
 * A carousel content provider whose constructor sets up the carousel under the same authority
 * string that PersonalizeCarousel uses.
 */
package com.htc.home.personalize;

import com.htc.content.CarouselProvider;

public class PersonalizeCarouselProvider extends CarouselProvider {
    static final String AUTHORITY = "com.htc.home.personalize.PersonalizeCarouselProvider";
        
    public PersonalizeCarouselProvider () {
        setupCarousel(AUTHORITY);
    }
    
}
