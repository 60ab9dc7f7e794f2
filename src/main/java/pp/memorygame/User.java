package pp.memorygame;

/**
 * A player, kept in UserStore and on the leaderboard under users/<id>. The score is the best time
 * in ms, null until the first won challenge.
 */
public class User {

    private String id;
    private String name;
    private String pictureUrl;
    private Long score;

    /**
     * For Gson and the database.
     */
    public User() {
    }

    public User(String id, String name, String pictureUrl) {
        this.id = id;
        this.name = name;
        this.pictureUrl = pictureUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public Long getScore() {
        return score;
    }

    public void setScore(Long score) {
        this.score = score;
    }
}
